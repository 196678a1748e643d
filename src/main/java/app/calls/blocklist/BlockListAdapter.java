/*
 * Shows blocked contacts in a list and lets the user unblock them. getView binds each row's number
 * and name and then tries a contacts photo: lookupContactId resolves the number to a contact id,
 * getContactPhotoUri checks that the contact has a photo row, and bindAvatar draws initials or a
 * default avatar when no photo loads. Tapping a row's unblock icon opens showUnblockDialog. Its
 * Yes button deletes the entry from ContactDatabase and then calls removeItem, which drops the
 * entry from the shared list and refreshes the view.
 */
package app.calls.blocklist;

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

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import de.hdodenhof.circleimageview.CircleImageView;
import com.app.dashboardnew.quasavel.callblocking.BlockListView;
import com.app.dashboardnew.quasavel.callblocking.BlockedContact;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;
import app.calls.blocking.store.ContactDatabase;

import java.util.List;
import java.util.Random;

public class BlockListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<BlockedContact> blockedItems;
    /**
     * Opened in the constructor and used by the unblock dialog to find and delete stored numbers.
     */
    ContactDatabase blockStore;
    /**
     * Every getView call overwrites this, so it holds the id looked up for the row bound most
     * recently.
     */
    long contactId;

    public BlockListAdapter(Context context, List<BlockedContact> blockedItems)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.blockedItems = blockedItems;
        this.context = context;
        blockStore = new ContactDatabase(context);
    }


    /**
     * Returns the contact's photo directory URI only after confirming that a Data row with the
     * photo MIME type exists for contactId. For contact id 42 the result is the Contacts content
     * URI with /42/photo appended. An exception, a null cursor or an empty result returns null.
     */
    public static Uri getContactPhotoUri(Context context, String number, long contactId) {
        try
        {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                    null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
            // The cursor only tests whether a row exists, so it is closed before the URI is built
            // from the id alone.
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Draws the avatar for a row without a loadable photo. A name of "Unknown" in any letter case,
     * or one that is blank after trimming, gets unknown_contact_avatar. Any other name gets up to
     * two uppercase initials: "mary  ann lee" collapses to "mary ann lee", splits into three parts
     * and yields "MA".
     */
    public void bindAvatar(int position,BlockListViewHolder holder)
    {
        // Assume default avatar. Use initials if available
        if(blockedItems.get(position).getName().equalsIgnoreCase("Unknown") || blockedItems.get(position).getName().trim().isEmpty())
        {
            holder.initialsView.setVisibility(View.GONE);
            holder.photoView.setImageDrawable(context.getResources().getDrawable(DrawableIds.unknown_contact_avatar));
            holder.photoView.setVisibility(View.VISIBLE);

        }else
        {
            holder.photoView.setVisibility(View.GONE);
            // Runs of spaces are collapsed and the ends trimmed before splitting, so no part is
            // empty when charAt(0) reads it.
            String[] parts   = blockedItems.get(position).getName().replaceAll("( +)", " ").trim().split(" ");
            String initials  = null;
            // At most two initials
            int parts_length = parts.length> 2? 2 : parts.length ;
            for (int i = 0; i < parts_length; i++) {
                if ( initials == null ) {
                    initials = String.valueOf(parts[i].charAt(0));
                } else {
                    initials = initials + parts[i].charAt(0);
                }

            }

            holder.initialsView.setText(initials.toUpperCase());
            holder.initialsView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Resolves a phone number to a contacts id through the PhoneLookup filter URI. If several
     * contacts match, the loop leaves the id of the last row. Any exception, including one from a
     * null cursor, is caught, and the value held at that moment is returned: 0 if it happens
     * before the random fallback is assigned, otherwise the fallback or a matched id.
     */
    public long lookupContactId(String phoneNumber)
    {
        long contactId = 0;

        try
        {
            // Uri.encode escapes characters such as + and spaces so the number can be appended as
            // a single path segment.
            String encodedNumber = Uri.encode(phoneNumber);
            // Falls back to a random id when the number is not in the contacts
            contactId = new Random().nextInt();
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,encodedNumber);
            String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
            Cursor cur = context.getContentResolver().query(lookupUri, projection, null, null, null);

            while (cur.moveToNext())

            {
                contactId = cur.getLong(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cur.close();

        }

        catch(Exception e)
        {

        }
        return contactId ;
    }

    /**
     * position must be a valid index into the list. When the last entry is removed, the static
     * emptyLayout on BlockListView is made visible, and notifyDataSetChanged then redraws the
     * shorter list.
     */
    public void removeItem(int position)
    {
        blockedItems.remove(position);
        if(blockedItems.size()==0)
        {
            BlockListView.emptyLayout.setVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds and shows a confirmation dialog, and only its Yes button changes any state. The
     * activity supplies the dialog's window and its string resources.
     */
    protected void showUnblockDialog(final Activity activity, String blockedName, final String blockedNumber, final int position)
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);




        builder.setTitle(activity.getResources().getString(StringIds.unblock_dialog_title));
        builder.setMessage( activity.getResources().getString(StringIds.unblock_dialog_message) );


        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                if (dialog != null)
                {


                    // The record is fetched by the row's number and deleted by its normalized
                    // number. The delete runs before removeItem, so the list shrinks only after
                    // the store has been updated.
                    BlockedNumber storedNumber = blockStore.getContact(blockedNumber);
                    blockStore.deleteContact(storedNumber.getNormalizedNumber());
                    removeItem(position);

                    dialog.dismiss();


                }

            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (dialog != null)
                {
                    dialog.dismiss();

                }
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
	public int getCount()
    {

        return blockedItems.size();

	}

    @Override
    public Object getItem(int position)
    {
        // Returns the index itself as a boxed Integer rather than the BlockedContact.
        return position;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        BlockListViewHolder holder ;
        // A row is inflated once and its child views are cached in a BlockListViewHolder tag,
        // which recycled rows reuse.
        if (convertView == null)
        {
            holder = new BlockListViewHolder();
            convertView = inflater.inflate(LayoutIds.block_list_item, parent,false);
            holder.nameView = convertView.findViewById(ViewIds.block_item_title);
            holder.numberView = convertView.findViewById(ViewIds.block_item_subtitle);
            holder.photoView = convertView.findViewById(ViewIds.block_item_photo);
            holder.initialsView = convertView.findViewById(ViewIds.block_item_initials);
            convertView.setTag(holder);

        } else {

            holder = (BlockListViewHolder) convertView.getTag();

        }

        // Both contacts queries run on every bind, on the thread that calls getView.
        contactId= lookupContactId(blockedItems.get(position).getNumber()) ;
         Uri photoUri = getContactPhotoUri(context, blockedItems.get(position).getNumber(), contactId );
        System.out.println("uri in track details" + blockedItems.get(position).getNumber()+" "+ photoUri+" "+contactId);
        // A non-null URI only means a photo row exists. If setImageURI still leaves no drawable,
        // the row falls back to bindAvatar, the same as a row without a photo.
        if(photoUri!=null)
        {
            holder.initialsView.setVisibility(View.GONE);
            holder.photoView.setImageURI(photoUri);
            holder.photoView.setVisibility(View.VISIBLE);
            if(holder.photoView.getDrawable() == null){
                bindAvatar(position,holder);
            }
            System.out.println("uri in track details comming.." + holder.photoView.getDrawable());

        }else{
            System.out.println("uri in track details.." + blockedItems.get(position).getName().equalsIgnoreCase("Unknown") +"   "+ blockedItems.get(position).getNumber());

            bindAvatar(position,holder);

        }

        // The title view receives the number and the subtitle view receives the name.
        holder.nameView.setText(blockedItems.get(position).getNumber());
        holder.numberView.setText(blockedItems.get(position).getName());

        ImageView unblockImage = convertView.findViewById(ViewIds.block_item_unblock);

        // The listener is replaced on every bind, so a recycled row unblocks the entry at its
        // current position. The cast requires the adapter to have been built with an Activity
        // context.
        unblockImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                showUnblockDialog((Activity) context, blockedItems.get(position).getName(), blockedItems.get(position).getNumber(), position);

            }

        });




        return convertView;

	}

	/**
	 * Caches one row's child views. Every bind path makes exactly one of photoView and
	 * initialsView visible.
	 */
	static class BlockListViewHolder
	{

		TextView nameView;

        TextView numberView;
        TextView initialsView;


        CircleImageView photoView;


    }

}
