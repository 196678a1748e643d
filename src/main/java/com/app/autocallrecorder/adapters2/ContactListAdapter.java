/*
 * For each blocked contact, getView resolves the number to a contact ID through the PhoneLookup
 * provider and asks getContactPhotoUri whether that contact has a photo row. It shows the photo
 * when one loads, otherwise bindAvatar fills in initials or a placeholder. The delete icon opens a
 * confirmation dialog; its Yes handler deletes by normalized number from ContactDatabase, then
 * removeItem drops the row, shows BlockListView's static emptyView when nothing is left, and
 * refreshes the list. The context passed in must be an Activity, because the click handler casts
 * it to build the dialog.
 */
package com.app.autocallrecorder.adapters2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.quasavel.callblocking.BlockListView;
import com.app.autocallrecorder.quasavel.callblocking.BlockedContact;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;
import com.app.autocallrecorder.R;
import app.calls.blocking.store.ContactDatabase;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Random;

/**
 * Lists blocked contacts. Each row shows an avatar photo or initials and has a delete icon that
 * removes the entry from ContactDatabase and from this list.
 */
public class ContactListAdapter extends BaseAdapter
{
	private Context context;

	private List<BlockedContact> items;

	private LayoutInflater inflater;

	/**
	 * Overwritten by every getView call with the ID looked up for that row's number.
	 */
	long contactId;
	 ContactDatabase blockStore;

	public ContactListAdapter(Context context, List<BlockedContact> items)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
		blockStore = new ContactDatabase(context);
	}

	/**
	 * Returns the contact's photo directory URI, but only after ContactsContract.Data confirms
	 * that a photo data row exists for contactId. It returns null when the query gives no cursor,
	 * returns no rows, or throws.
	 */
	public static Uri getContactPhotoUri(Context context, String number, long contactId)
	{
		try
		{
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
					null);
			if (cursor == null)
			{
				return null;
			}
			if (cursor.moveToFirst() == false)
			{
				cursor.close();
				return null;
			}
			cursor.close();

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	static class ViewHolder
	{
		TextView nameText;
		TextView numberText;
		CircleImageView avatar;
		TextView initialsText;
	}

	/**
	 * A name other than "Unknown" (compared ignoring case) is shown as uppercase initials taken
	 * from at most two words. For example, "  mary  ann lee" gives "MA". Otherwise the placeholder
	 * person image is shown.
	 */
	public void bindAvatar(final int position, final ViewHolder holder)
	{
		if (!items.get(position).getName().equalsIgnoreCase("Unknown"))
		{
            holder.avatar.setVisibility(View.GONE);
            // regx to remove spaces from between words of string
            String regex = "( +)";
            // Collapsing repeated spaces first keeps split from producing empty words between
            // names.
            String namefull = items.get(position).getName().replaceAll(regex, " ").trim();

            String[] namefullArr = namefull.split(" ");

            // initials from at most the first two words
            int firstCharCount = 0;
            if (namefullArr.length > 2)
                firstCharCount = 2;
            else
                firstCharCount = namefullArr.length;

            String intial = null;

            for (int i = 0; i < firstCharCount; i++)
            {
                String name = namefullArr[i];
                if (intial == null)
                {
                    intial = String.valueOf(name.charAt(0));
                }
                else
                {
                    intial = intial + name.charAt(0);
                }
            }

            holder.initialsText.setText(intial.toUpperCase());
            holder.initialsText.setVisibility(View.VISIBLE);
        }
		else
		{
			holder.initialsText.setVisibility(View.GONE);
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.unknownperson));
			holder.avatar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries PhoneLookup with the URI-encoded number. If several contacts match, the loop keeps
	 * the _ID of the last row. Any exception is caught, and the value assigned before the query is
	 * returned.
	 */
	public long lookupContactId(String phoneNumber)
	{
		long contactId = 0;
		try
		{

			String encodedPhoneNumber = Uri.encode(phoneNumber);
			Random rand = new Random();
			contactId = rand.nextInt();
			Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedPhoneNumber),
					new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
			while (cursor.moveToNext())
			{
				contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
			}
			cursor.close();

		} catch (Exception e)
		{
		}
		return contactId;

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{

		final ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.blocklist_elem, parent, false);

			holder.nameText = view.findViewById(R.id.ContactName);
			holder.numberText = view.findViewById(R.id.ContactNumber);
			holder.avatar = view.findViewById(R.id.track_call_icon_id);
			holder.initialsText = view.findViewById(R.id.initials);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Two content provider queries run on every bind of a row, including each time a recycled
		// row is bound.
		contactId = lookupContactId(items.get(position).getNumber());
		Uri uri = getContactPhotoUri(context, items.get(position).getNumber(), contactId);
		System.out.println("uri in track details" + items.get(position).getNumber() + " " + uri + " " + contactId);
		if (uri != null)
		{
            holder.initialsText.setVisibility(View.GONE);
			holder.avatar.setImageURI(uri);
			holder.avatar.setVisibility(View.VISIBLE);

			// setImageURI leaves a null drawable when the URI cannot be loaded, so the initials
			// fallback is used instead.
			if (holder.avatar.getDrawable() == null)
			{
				bindAvatar(position, holder);
			}
			System.out.println("uri in track details comming.." + holder.avatar.getDrawable());
		}

		else
		{
			System.out.println("uri in track details.." + items.get(position).getName().equalsIgnoreCase("Unknown") + "   " + items.get(position).getNumber());
			bindAvatar(position, holder);
		}
		holder.nameText.setText(items.get(position).getNumber());
		holder.numberText.setText(items.get(position).getName());
		ImageView deleteIcon = view.findViewById(R.id.delete_icon);
		// A new listener is set on every bind, so a recycled row always captures the position it
		// is currently showing.
		deleteIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDeleteDialog((Activity) context, items.get(position).getName(), items.get(position).getNumber(), position);
			}
		});

		return view;
	}

	/**
	 * The list is the caller's own list, so this removal changes it for the caller too. Each
	 * position after this one moves down by one, and notifyDataSetChanged rebinds the rows so
	 * their delete listeners pick up the new positions.
	 */
	public void removeItem(int position)
	{
		items.remove(position);
		if (items.size() == 0)
		{
			BlockListView.emptyView.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}

	protected void showDeleteDialog(final Activity activity, String name, String number, final int position)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

		alertDialog.setTitle(activity.getResources().getString(R.string.dialog_delete_title1));

		alertDialog.setMessage(activity.getResources().getString(R.string.dialog_delete_text1));

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (dialog != null)
				{

					// The stored entry is looked up by its displayed number, and it is deleted by
					// its normalized number before the row leaves the list.
					BlockedNumber contact = blockStore.getContact(number);
					blockStore.deleteContact(contact.getNormalizedNumber());
					removeItem(position);
					dialog.dismiss();
				}
			}
		});

		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

}
