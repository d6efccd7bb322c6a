/*
 * Lists settings rows, each a title over a description, and filters them by text. The constructor
 * copies the given rows so that filter can rebuild the caller's list from that copy and redraw.
 */
package jalrorio.memoble.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrorio.memoble.R;

public class AdapterImpostazioni extends BaseAdapter {
    SimpleDateFormat sdf;
    SimpleDateFormat sdfparse;
    Date today;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RigaImpostazioni> picList;
    /**
     * Copy of the rows taken at construction. Rows added to the caller's list later are not in it,
     * so they vanish on the next filter call.
     */
    private ArrayList<RigaImpostazioni> listpicOrigin;

    public AdapterImpostazioni(Context context, List<RigaImpostazioni> picList) {
        super();
        this.mContext = context;
        this.picList = picList;
        mInflater = LayoutInflater.from(context);
        listpicOrigin = new ArrayList<>();
        listpicOrigin.addAll(this.picList);
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        sdfparse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Returns start and end-exclusive offsets of each run of the prefix followed by word
     * characters; for "a #tag b" with '#' the only span is [2, 6].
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
     * The id is the position in the current filtered list, so it shifts when filter changes the
     * list.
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
        // A new row is inflated on every call with a local holder, and the single view type makes
        // case 0 the only path.
        final AdapterImpostazioni.ViewHolder holder = new AdapterImpostazioni.ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                convertView = mInflater.inflate(R.layout.item_impostazioni, null);
                holder.tvTitolo = (TextView) convertView.findViewById(R.id.tvTitoloImpostazione);
                holder.tvImpostazione = (TextView) convertView.findViewById(R.id.tvImpostazione);


                break;
        }
        switch (type) {

            case 0:

                holder.tvTitolo.setText(picList.get(position).getTitolo());
                holder.tvImpostazione.setText(picList.get(position).getDescrizione());

                break;

        }
        return convertView;
    }

    /**
     * Searches only the description, never the title. Both sides are lowercased first, so "WI"
     * matches "Wi-Fi". An empty query restores every row in original order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        picList.clear();
        if (charText.length() == 0) {
            picList.addAll(listpicOrigin);

        } else {
            for (RigaImpostazioni wp : listpicOrigin) {
                if (wp.getDescrizione().toLowerCase()
                        .contains(charText)) {
                    picList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView tvTitolo, tvImpostazione;
    }


}
