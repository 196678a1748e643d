/*
 * Builds call-history rows from a list of BlockedCallInfo entries. getView collapses each entry's
 * getNumber() text into a display line and initials, then asks ContactImageDatabase for a photo
 * URI using the entry's key. When no photo can be shown it falls back to initials or a placeholder
 * icon. It then spells out the date, fills the duration and key lines, and picks a coloured icon
 * from the call label. The fields displayName, nameParts, initials and secondInitial are shared by
 * all rows: each getView call writes them while building the name and reads them again later in
 * the same call for the avatar.
 */
package com.app.autocallrecorder.adapters2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.quasavel.callblocking.BlockedCallInfo;
import com.app.autocallrecorder.R;
import app.calls.blocking.store.ContactImageDatabase;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

public class CallHistoryAdapter extends BaseAdapter
{

	/**
	 * Held by reference, so changes the caller makes to this list show up in getCount and getView.
	 */
	private ArrayList<BlockedCallInfo> calls;
	private Context context;
	/**
	 * Working values shared across getView calls. A call with a non-empty number rewrites
	 * displayName, nameParts, firstName and initials, but secondInitial and secondName only when
	 * the collapsed number has at least two words.
	 */
	private String displayName, initials, firstName, secondName, secondInitial;
	/**
	 * Each time a row is rendered, one true is appended to the list matching its label. Rows are
	 * rendered again while scrolling, so one entry can be counted several times.
	 */
	private ArrayList<Boolean> missedFlags, incomingFlags, outgoingFlags;

	private String[] nameParts;
	/**
	 * Looks up the stored contact photo URI for an entry's key.
	 */
	private ContactImageDatabase photoHelper;

	public CallHistoryAdapter(Context context, ArrayList<BlockedCallInfo> calls)
	{
		this.context = context;
		this.calls = calls;
		missedFlags = new ArrayList<Boolean>();
		incomingFlags = new ArrayList<Boolean>();
		outgoingFlags = new ArrayList<Boolean>();
		photoHelper = new ContactImageDatabase(context);
	}

	public int getCount()
	{
		return calls.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{

		// Every position reports type 1, which getView treats as a call row.
		return 1;
	}

	@Override
	public int getViewTypeCount()
	{
		// ListView keeps a separate recycle pool per view type, and every type returned by
		// getItemViewType must be below this count.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		int type = getItemViewType(position);
		if (type == 1)
		{
			System.out.println("<<<123 here in side if");
			// Reference to the view
			ViewHolder holder;
			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null)
			{
				holder = new ViewHolder();
				// A null root means the layout params declared on the XML root are not applied
				// from a parent.
				convertView = LayoutInflater.from(context).inflate(R.layout.messages_history_new, null);
				holder.nameText = convertView.findViewById(R.id.textView4);
				holder.numberText = convertView.findViewById(R.id.preview_message);
				holder.dateText = convertView.findViewById(R.id.timestamp_recent_messages);
				holder.durationText = convertView.findViewById(R.id.call_duration_textview);
				holder.avatar = convertView.findViewById(R.id.history_contact_icon);
				holder.initialsText = convertView.findViewById(R.id.history_initials);
				holder.callTypeIcon = convertView.findViewById(R.id.img_crecent_messages);
				convertView.setTag(holder);
			}
			else
			{
				// view already defined, retrieve view holder
				holder = (ViewHolder) convertView.getTag();
			}

			// For a null or empty number the row shows "Unknown", and the shared name fields keep
			// their values from an earlier row.
			if (calls.get(position).getNumber() != null && !calls.get(position).getNumber().equals(""))
			{
				// regx to remove spaces from between words of string

				String regex = "( +)";
				displayName = calls.get(position).getNumber();
				// Runs of spaces collapse to one space and the ends are trimmed. For example, "
				// Ann   Lee " becomes "Ann Lee", giving nameParts ["Ann","Lee"], initials "A" and
				// secondInitial "L".
				displayName = displayName.replaceAll(regex, " ").trim();
				nameParts = displayName.split(" ");
				firstName = nameParts[0];
				initials = firstName.substring(0, 1);
				if (nameParts.length > 1)
				{
					secondName = nameParts[1];
					secondInitial = secondName.substring(0, 1);
				}
				holder.nameText.setText(displayName);
			}
			else
			{
				holder.nameText.setText("Unknown");
			}

			// check for contact picture
			String photoUri = photoHelper.getContactUri(calls.get(position).key);

			// A photo is tried only for a non-empty URI string. getContactUri is queried again when
			// the URI is set.
			if (photoUri != null && !photoUri.equalsIgnoreCase(""))
			{
				holder.initialsText.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.VISIBLE);

				holder.avatar.setImageURI(Uri.parse(photoHelper.getContactUri(calls.get(position).key)));
				// A null drawable after setImageURI means the URI produced no image, so the row
				// falls back to the same initials logic as the no-photo branch.
				if (holder.avatar.getDrawable() == null)
				{
					holder.avatar.setVisibility(View.GONE);
					holder.initialsText.setVisibility(View.VISIBLE);
					// The space test runs on the raw number, while nameParts comes from the
					// collapsed text. Two initials and the person background are set only when
					// nameParts has more than one word.
					if (calls.get(position).getNumber() != null && calls.get(position).getNumber().contains(" "))
					{
						if (nameParts.length > 1 && calls.get(position).getNumber() != null)
						{
							holder.initialsText.setText(initials + secondInitial);
							holder.initialsText.setBackground(context.getResources().getDrawable(R.drawable.person_initial_foreground_icon));
						}
					}
					else
					{
						if (calls.get(position).getNumber() != null && !calls.get(position).getNumber().equals(""))
						{
							holder.initialsText.setText(initials);
						}
						else
						{
							// With a null or empty number there are no initials, so the avatar is
							// shown again with the unknown-contact drawable.
							holder.avatar.setVisibility(View.VISIBLE);
							holder.initialsText.setVisibility(View.GONE);

							holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.unknown_contact_icon));
						}
					}
				}
			}
			else
			{
				// No photo URI was stored for this key: initials are shown when a number exists,
				// otherwise the unknown-caller drawable is shown.
				holder.avatar.setVisibility(View.GONE);
				holder.initialsText.setVisibility(View.VISIBLE);
				if (calls.get(position).getNumber() != null && calls.get(position).getNumber().contains(" "))
				{
					if (nameParts.length > 1 && calls.get(position).getNumber() != null)
					{
						holder.initialsText.setText(initials + secondInitial);
						holder.initialsText.setBackground(context.getResources().getDrawable(R.drawable.person_initial_foreground_icon));
					}
				}
				else
				{
					if (calls.get(position).getNumber() != null && !calls.get(position).getNumber().equals(""))
					{
						holder.initialsText.setText(initials);
					}
					else
					{
						holder.avatar.setVisibility(View.VISIBLE);
						holder.initialsText.setVisibility(View.GONE);

						holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.unknown_caller_icon));
					}
				}
			}

			// Date.toString yields "EEE MMM dd HH:mm:ss zzz yyyy", so after splitting on spaces
			// index 0 is the weekday, 1 the month abbreviation, 2 the day of month, 3 the time, 4
			// the zone and 5 the year.
			Date dateOriginal = calls.get(position).getDate();
			System.out.println("my date in list aapter " + dateOriginal);
			if (dateOriginal != null && !dateOriginal.equals(""))
			{
				String date = dateOriginal.toString();

				String myDateArray[] = date.split(" ");
				String day = myDateArray[0].toString();
				String month = myDateArray[1].toString();
				String dateName = myDateArray[2].toString();
				String time = myDateArray[3].toString();
				String zone = myDateArray[4].toString();
				String year = myDateArray[5].toString();
				// Splitting "HH:mm:ss" on colons gives hours, minutes and seconds. Only hours and
				// minutes are shown.
				String myTimeDateArray[] = time.split(":");

				String hrs = myTimeDateArray[0].toString();
				String min = myTimeDateArray[1].toString();
				String sec = myTimeDateArray[2].toString();

				System.out.println("date print  " + day + "  " + time + "  " + zone);
				System.out.println("date print >>>>>>>>>> " + date);

				// The three-letter month is matched case-insensitively and written out in full,
				// giving "<Month> <day>, <year> <hh>:<mm>-". If no month matches, dateText keeps
				// whatever text the recycled view already had.
				if (month.equalsIgnoreCase("jan"))
				{
					holder.dateText.setText("January " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("feb"))
				{
					holder.dateText.setText("February " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("Mar"))
				{
					holder.dateText.setText("March " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}

				else if (month.equalsIgnoreCase("Apr"))
				{
					holder.dateText.setText("April " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("may"))
				{
					holder.dateText.setText("May " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}

				else if (month.equalsIgnoreCase("jun"))
				{
					holder.dateText.setText("June " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("jul"))
				{
					holder.dateText.setText("July " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}

				else if (month.equalsIgnoreCase("aug"))
				{
					holder.dateText.setText("August " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("sep"))
				{
					holder.dateText.setText("September " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}

				else if (month.equalsIgnoreCase("oct"))
				{
					holder.dateText.setText("October " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
				else if (month.equalsIgnoreCase("nov"))
				{
					holder.dateText.setText("November " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}

				else if (month.equalsIgnoreCase("dec"))
				{
					holder.dateText.setText("December " + dateName + ", " + year + " " + hrs + ":" + min + "-");
				}
			}

			// The text after " Duration: " comes from the entry's getName().
			holder.durationText.setText(" Duration: " + calls.get(position).getName());
			// The same key that was used for the photo lookup is shown here as text.
			holder.numberText.setText(calls.get(position).getKey());

			// Outgoing gets a blue icon, Missed a red one and Incoming a green one. Any other
			// label, or a null one, leaves callTypeIcon as it was on the recycled view.
			if (calls.get(position).getLabel() != null)
			{
				if (calls.get(position).getLabel().equalsIgnoreCase("Outgoing"))
				{
					outgoingFlags.add(calls.get(position).getLabel().equalsIgnoreCase("Outgoing"));
					System.out.println("missed array " + missedFlags.size());
					holder.callTypeIcon.setImageResource(R.drawable.call_history_blue);
				}
				else if (calls.get(position).getLabel().equalsIgnoreCase("Missed"))
				{
					missedFlags.add(calls.get(position).getLabel().equalsIgnoreCase("Missed"));
					holder.callTypeIcon.setImageResource(R.drawable.call_history_red);

					// This replaces any photo or placeholder set above, and it is seen only if the
					// avatar is currently visible.
					holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.missed_call_person_icon));
				}
				else if (calls.get(position).getLabel().equalsIgnoreCase("Incoming"))
				{
					incomingFlags.add(calls.get(position).getLabel().equalsIgnoreCase("Incoming"));
					holder.callTypeIcon.setImageResource(R.drawable.call_history_green);
				}
			}
			return convertView;
		}
		else
		{
			System.out.println("<<<123 here in side else list view ads count");
			return null;

		}
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private TextView nameText;
		private TextView numberText;
		private TextView dateText;
		private TextView durationText;
		private TextView initialsText;
		private ImageView callTypeIcon;
		private CircleImageView avatar;

	}
}
