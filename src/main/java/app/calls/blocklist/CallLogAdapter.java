/*
 * Renders call history entries, each a BlockedEntry, as list rows with a name, a number, a
 * reformatted date, duration text, a call-type icon and either a stored photo or initials. getView
 * fills a cached CallLogViewHolder in three steps. It first splits the entry's label into word
 * parts kept in instance fields. It then chooses the avatar from a URI held in
 * ContactImageDatabase. Finally it reformats the entry's Date and picks the icon from the
 * call-type string. Because the name-part fields are shared across getView calls, each bind sets
 * them before the avatar step reads them. The three flag lists are only ever appended to, as
 * Outgoing, Missed or Incoming rows are bound.
 */
package app.calls.blocklist;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import de.hdodenhof.circleimageview.CircleImageView;
import com.app.dashboardnew.quasavel.callblocking.BlockedEntry;
import app.calls.blocking.store.ContactImageDatabase;

import java.util.ArrayList;
import java.util.Date;

public class CallLogAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<BlockedEntry> records;
    private ArrayList<Boolean> missedFlags;
    private ArrayList<Boolean> incomingFlags;
    private ArrayList<Boolean> outgoingFlags;
    /**
     * These hold the word parts and initials of the label of the row being bound. They are written
     * only when that label is non-blank and read only in branches that require such a label, so a
     * row never reads values left by another row.
     */
    private String[] nameParts;
    private String currentName;
    private String firstName;
    private String secondName;
    private String initial;
    private String secondInitial;
    /**
     * Maps an entry's id field to a stored image URI string.
     */
    private ContactImageDatabase photoStore;

    //constructor
    public CallLogAdapter(Context context, ArrayList<BlockedEntry> records){
        this.records=records;
        this.context=context;
        missedFlags = new ArrayList<>();
        incomingFlags = new ArrayList<>();
        outgoingFlags = new ArrayList<>();
        photoStore = new ContactImageDatabase( context );
    }

    //get views
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(getItemViewType(position)==1){
            System.out.println("<<<123"+" "+ "here in side if");
            CallLogViewHolder holder ;
            if(convertView == null)
            {
                holder = new CallLogViewHolder();
                convertView = LayoutInflater.from(context).inflate(LayoutIds.call_log_item, null);
                holder.nameView = convertView.findViewById(ViewIds.call_log_name);
                holder.numberView = convertView.findViewById(ViewIds.call_log_number);
                holder.dateView = convertView.findViewById(ViewIds.call_log_date);
                holder.durationView = convertView.findViewById(ViewIds.call_log_duration);
                holder.photoView = convertView.findViewById(ViewIds.call_log_photo);
                holder.initialsView = convertView.findViewById(ViewIds.call_log_initials);
                holder.typeIcon = convertView.findViewById(ViewIds.call_log_type_icon);
                convertView.setTag(holder);
            } else {

                holder = (CallLogViewHolder) convertView.getTag();

            }

            // A label such as "Ann   Lee Moss" is collapsed to "Ann Lee Moss" for display and
            // split into parts, so initial becomes "A" and secondInitial "L". A null or blank
            // label shows "Unknown" and leaves the part fields untouched.
            if(records.get(position).getLabel()!=null&&!records.get(position).getLabel().trim().equals(""))
            {
                currentName = records.get(position).getLabel();
                String trimmedName = currentName.replaceAll("( +)", " ").trim();
                nameParts = trimmedName.split(" ");
                firstName = nameParts[0];
                initial = firstName.substring(0,1);
                if(nameParts.length>1){
                    secondName = nameParts[1];
                    secondInitial = secondName.substring(0,1);
                }

                holder.nameView.setText(trimmedName);
            }else{
                holder.nameView.setText("Unknown");
            }


          // Null or an empty string counts as no stored photo and sends the row to the initials
          // branch below.
          final  String imageUri= photoStore.getContactUri(records.get( position ).id);

            if(imageUri!=null&&!imageUri.equalsIgnoreCase("")){
                holder.initialsView.setVisibility( View.GONE );
                holder.photoView.setVisibility( View.VISIBLE );
                holder.photoView.setImageURI( Uri.parse(photoStore.getContactUri(records.get( position ).id)));
                // The URI did not decode to an image. The fallback is initials, or
                // broken_photo_avatar when the entry has no label or only spaces.
                if(holder.photoView.getDrawable() == null){
                    holder.photoView.setVisibility( View.GONE );
                    holder.initialsView.setVisibility( View.VISIBLE );
                    if(records.get(position).getLabel()!=null&&records.get(position).getLabel().trim().contains(" ")) {
                        if (nameParts.length > 1&&records.get(position).getLabel()!=null) {
                            // The initials are not uppercased, so a label of "ann lee" shows "al".
                            holder.initialsView.setText(initial + secondInitial);
                            holder.initialsView.setBackground(context.getResources().getDrawable(DrawableIds.initials_background));
                        }
                    }else if(records.get(position).getLabel()!=null&&!records.get(position).getLabel().trim().equals("")){
                        holder.initialsView.setText(initial);
                    }else
                    {
                        holder.photoView.setVisibility( View.VISIBLE );
                        holder.initialsView.setVisibility(View.GONE);
                        holder.photoView.setImageDrawable(context.getResources().getDrawable(DrawableIds.broken_photo_avatar));
                    }
                }

            }else{
                holder.photoView.setVisibility( View.GONE );
                holder.initialsView.setVisibility( View.VISIBLE );
                // There is no stored photo. A label with a space inside it shows two initials on
                // initials_background, and a label without a space shows one initial. No label, or
                // one of only spaces, shows no_photo_avatar.
                if(records.get(position).getLabel()!=null&&records.get(position).getLabel().trim().contains(" ")) {
                    if (nameParts.length > 1&&records.get(position).getLabel()!=null) {
                        holder.initialsView.setText(initial + secondInitial);
                        holder.initialsView.setBackground(context.getResources().getDrawable(DrawableIds.initials_background));
                    }
                } else if(records.get(position).getLabel()!=null&&!records.get(position).getLabel().trim().equals("")){
                    holder.initialsView.setText(initial);
                }else
                {
                    holder.photoView.setVisibility( View.VISIBLE );
                    holder.initialsView.setVisibility( View.GONE );
                    holder.photoView.setImageDrawable(context.getResources().getDrawable(DrawableIds.no_photo_avatar));
               }
            }



            Date date = records.get(position).getDate();
            System.out.println("my date in list aapter "+date);

            // With a null date the date view is not set, so a recycled row keeps its earlier text.
            if(date!=null&&!date.equals("")){
                String newDate = date.toString();


                // Date.toString uses the fixed English pattern "EEE MMM dd HH:mm:ss zzz yyyy", so
                // splitting on spaces gives the day name, month abbreviation, day of month, time,
                // zone and year at indexes 0 to 5. A value printed as "Tue Mar 05 14:07:33 GMT
                // yyyy" becomes "March 05, yyyy 14:07-", which drops the seconds and the zone.
                String[] items = newDate.split(" ");


                String day = items[0];
                String Month = items[1];
                String datenum = items[2];
                String time = items[3];
                String tz = items[4];
                String year = items[5];

                String[] times = time.split(":");
                String theHour = times[0];
                String theMinute = times[1];
                String theSeconds = times[2];

                System.out.println("date print  " + day+ "  "+ time+"  "+tz);

                System.out.println("date print >>>>>>>>>> " + newDate);
                // Date.toString always writes the month as one of these twelve English
                // abbreviations, so exactly one branch matches.
                if(Month.equalsIgnoreCase("jan")){
                    holder.dateView.setText("January "+datenum+", "+year+" "+theHour+":"+theMinute+"-");
                }else if(Month.equalsIgnoreCase("feb")){
                    holder.dateView.setText("February "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("Mar")){
                    holder.dateView.setText("March "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("Apr")){
                    holder.dateView.setText("April "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("may")){
                    holder.dateView.setText("May "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("jun")){
                    holder.dateView.setText("June "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("jul")){
                    holder.dateView.setText("July "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("aug")){
                    holder.dateView.setText("August "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("sep")){
                    holder.dateView.setText("September "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("oct")){
                    holder.dateView.setText("October "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("nov")){
                    holder.dateView.setText("November "+datenum+", "+year+" "+theHour+":"+theMinute+"-");

                }else if(Month.equalsIgnoreCase("dec")){
                    holder.dateView.setText("December "+datenum+", "+year+" "+theHour+":"+theMinute+"-");
                }

            }


            //call duration
            holder.durationView.setText(" Duration: " +records.get(position).getName());

            //call number



            holder.numberView.setText(records.get(position).getId());


            //call type
            if(records.get( position ).getNumber()!=null){
                // The call-type string comes from getNumber, while getName supplies the duration
                // text and getId the number line. It is compared without regard to letter case.
                // Any other value, or null, leaves the icon from a recycled row unchanged.
                if(records.get( position ).getNumber().equalsIgnoreCase("Outgoing")){
                    // The value appended is always true, because it repeats the test that chose
                    // this branch.
                    outgoingFlags.add( records.get( position ).getNumber().equalsIgnoreCase("Outgoing") );
                    System.out.println("missed array "+missedFlags.size());
                    holder.typeIcon.setImageResource(DrawableIds.ic_outgoing_call);

                }else if(records.get( position ).getNumber().equalsIgnoreCase("Missed")){
                    missedFlags.add( records.get( position ).getNumber().equalsIgnoreCase("Missed") );
                    holder.typeIcon.setImageResource(DrawableIds.ic_missed_call);
                    // Missed rows replace the photo drawable after the avatar step above. Only the
                    // image changes, not which of the photo and initials views is visible.
                    holder.photoView.setImageDrawable(context.getResources().getDrawable( DrawableIds.missed_call_avatar ));
                }else if(records.get( position ).getNumber().equalsIgnoreCase("Incoming")){
                    incomingFlags.add( records.get( position ).getNumber().equalsIgnoreCase("Incoming") );
                    holder.typeIcon.setImageResource(DrawableIds.ic_incoming_call);
                }


            }
            return convertView;
        }else
        {
            System.out.println("<<<123"+" "+ "here in side else list view ads count");
            // Reached only when getItemViewType reports a type other than 1.
            return null;
        }
    }

    /**
     * Caches a row's child views. It is stored as the row's tag when the row is inflated and read
     * back when the row is recycled.
     */
    private class CallLogViewHolder{


        private TextView nameView;

        private TextView numberView;

        private TextView dateView;

        private TextView durationView;

        private CircleImageView photoView;

        private TextView initialsView;

        private ImageView typeIcon;
    }

    /**
     * Every position reports type 1 here, so getView takes its binding branch for every row.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * This count must stay above every value getItemViewType returns, because ListView uses the
     * type as an index into its pools of recycled views.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
            return records.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself as a boxed Integer rather than the BlockedEntry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
