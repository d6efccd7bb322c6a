/*
 * Backs a selection dialog's list of choice rows, each showing its description and a check icon
 * that follows the row's selected value. The constructor copies the given rows into listpicOrigin
 * and records every row's selected value. filter rebuilds the caller's list from that copy, and
 * ripristinaSelezione writes the recorded values back onto the same row objects.
 */
package jalrorio.memoble.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrorio.memoble.R;

public class AdapterDialogScelta extends BaseAdapter {
    SimpleDateFormat sdf;
    SimpleDateFormat sdfparse;
    Date today;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RigaScelte> picList;
    private ArrayList<RigaScelte> listpicOrigin;
    /**
     * Selected value of each row at construction, in the same order as listpicOrigin.
     */
    private int[] selezioneIniziale;

    public AdapterDialogScelta(Context context, List<RigaScelte> picList) {
        super();
        this.mContext = context;
        this.picList = picList;
        mInflater = LayoutInflater.from(context);
        listpicOrigin = new ArrayList<>();
        // The copy is shallow, so the row objects are shared with picList. Clearing picList in
        // filter leaves this full set intact, and a selection change on a row shows in both lists.
        listpicOrigin.addAll(this.picList);
        selezioneIniziale = new int[listpicOrigin.size()];
        for (int i = 0; i < selezioneIniziale.length; i++)
            selezioneIniziale[i] = listpicOrigin.get(i).getSelezionato();
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        sdfparse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Puts back the marks the rows had when the adapter was built, for a dialog closed without
     * confirming.
     */
    public void ripristinaSelezione() {
        // The indexes match because the snapshot was filled from listpicOrigin in this same order
        // and filter never reorders listpicOrigin, so rows that are currently filtered out are
        // restored too.
        for (int i = 0; i < selezioneIniziale.length; i++)
            listpicOrigin.get(i).setSelezionato(selezioneIniziale[i]);
    }

    /**
     * Returns start and end-exclusive offsets for each run of the prefix followed by word
     * characters; for body "a #tag b" and prefix '#' the result holds one span, [2, 6]. The prefix
     * char is placed into the regex as is.
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();

        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    public int getCount() {
        return picList.size();
    }

    public Object getItem(int position) {
        return picList.get(position);
    }

    /**
     * The id is the position in the current, possibly filtered list, so the same row can get a
     * different id after filter runs.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and uses a local holder, so nothing carries over from a
        // previously shown view. With a single view type, case 0 is the only path.
        final AdapterDialogScelta.ViewHolder holder = new AdapterDialogScelta.ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                convertView = mInflater.inflate(R.layout.item_schermata_selezione, null);
                holder.tvScelta = (TextView) convertView.findViewById(R.id.tvScelta);
                holder.ivcheck = (ImageView) convertView.findViewById(R.id.ivScelta);


                break;
        }
        switch (type) {

            case 0:


                holder.tvScelta.setText(picList.get(position).getDescrizione());
                // A selected value of 0 shows the plain check icon; any other value, not only 1,
                // shows the active one.
                if (picList.get(position).getSelezionato() == 0) {
                    holder.ivcheck.setImageResource(R.drawable.icona_check);
                } else {
                    holder.ivcheck.setImageResource(R.drawable.icona_check_active);

                }



                break;

        }
        return convertView;
    }

    /**
     * Lowercases the query and keeps, in original order, the rows whose lowercased description
     * contains it, so "LU" keeps "Luce" and "Salute". An empty query restores every row. picList
     * is the caller's own list object, so the caller sees the new contents.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        picList.clear();
        if (charText.length() == 0) {
            picList.addAll(listpicOrigin);
        } else {
            for (RigaScelte wp : listpicOrigin) {
                if (wp.getDescrizione().toLowerCase().contains(charText)) {
                    picList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {

        TextView tvScelta;
        ImageView ivcheck;

    }


}
