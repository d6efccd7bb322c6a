/*
 * Lists the programs of one memo, where rows whose program number is 7 act as channel headers.
 * Each program row shows its name, the orario or astro label for its channel's type, its channel
 * number and a status. The memo passed in supplies the per-channel types and the address used in
 * the status check, so it must be non-null for every row that is not a header. With
 * isElimanatiActivity set, header handling is skipped and every row's status reads deleted in red.
 * filter works on a copy of the rows, as in the other adapters.
 */
package jalrorio.memoble.Model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrorio.memoble.R;

public class AdapterElencoProgrammi extends BaseAdapter {
    SimpleDateFormat sdf;
    SimpleDateFormat sdfparse;
    Date today;
    ModelMemo memo;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ModelProgramma> picList;
    private ArrayList<ModelProgramma> listpicOrigin;
    /**
     * When true, rows with program 7 are drawn as ordinary programs and the status of every row is
     * forced to the deleted text.
     */
    private boolean isElimanatiActivity;

    public AdapterElencoProgrammi(Context context, List<ModelProgramma> picList, ModelMemo memo, boolean isElimanatiActivity) {
        super();
        this.mContext = context;
        this.picList = picList;
        mInflater = LayoutInflater.from(context);
        listpicOrigin = new ArrayList<>();
        listpicOrigin.addAll(this.picList);
        this.isElimanatiActivity = isElimanatiActivity;
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        sdfparse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        this.memo = memo;
    }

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
        final ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                convertView = mInflater.inflate(R.layout.item_elenco_programmi, null);
                holder.llbackground = (LinearLayout) convertView.findViewById(R.id.llBackground);
                holder.tvNomeProgramma = (TextView) convertView.findViewById(R.id.tvProgramma);
                holder.tvTipoProgramma = (TextView) convertView.findViewById(R.id.tvTipoProgramma);
                holder.tvCanale = (TextView) convertView.findViewById(R.id.tvCanale);
                holder.tvStato = (TextView) convertView.findViewById(R.id.tvStato);


                break;
        }
        // The header check runs before the second switch and returns early, so header rows never
        // reach the name, type or status logic. ivItem is looked up only on this path.
        if (!isElimanatiActivity && picList.get(position).getProgramma() == 7) {
            // programma 7 is shown as a disabled channel header row
            holder.ivItem = (ImageView) convertView.findViewById(R.id.ivIconaMemo);
            // The number shown is the zero-based channel plus one, so channel 0 reads as the
            // canale text followed by 1.
            holder.tvNomeProgramma.setText(mContext.getResources().getString(R.string.canale) + " " + String.valueOf(picList.get(position).getCanale() + 1));
            holder.tvNomeProgramma.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.llbackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.ivItem.setVisibility(View.GONE);
            holder.tvTipoProgramma.setVisibility(View.GONE);
            holder.tvCanale.setVisibility(View.GONE);
            holder.tvStato.setVisibility(View.GONE);
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);

            return convertView;

        }

        switch (type) {

            case 0:
                //inserisco il nome del programma

                if (picList.get(position).getNomeProgramma() == null || Objects.equals(picList.get(position).getNomeProgramma(), "")) {
                    holder.tvTipoProgramma.setText(picList.get(position).getDescrizioneProgramma() + " " + picList.get(position).getDescrizioneTipoProgramma());
                } else {
                    holder.tvTipoProgramma.setText(picList.get(position).getNomeProgramma());
                }

                //-------------tipo programma--------------------
                int tipo = 0;
                // Channels 0 to 7 map to getTipoCanale1 to getTipoCanale8 of the memo's clock
                // settings. Any other channel leaves tipo at 0 and so shows orario. A tipo of 0
                // shows orario, and any other value shows astro.
                switch (picList.get(position).getCanale()) {
                    case 0:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale1();
                        break;
                    case 1:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale2();
                        break;
                    case 2:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale3();
                        break;
                    case 3:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale4();
                        break;
                    case 4:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale5();
                        break;
                    case 5:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale6();
                        break;
                    case 6:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale7();
                        break;
                    case 7:
                        tipo = memo.getParametrizzazioneOrologio().getTipoCanale8();
                        break;
                }
                if (tipo == 0) {
                    holder.tvNomeProgramma.setText(R.string.orario);
                } else {
                    holder.tvNomeProgramma.setText(R.string.astro);
                }
                // Shown as the canale text, a colon and channel plus one, so channel 2 reads as 3.
                holder.tvCanale.setText(mContext.getResources().getString(R.string.canale) + ": " + (picList.get(position).getCanale() + 1));

                //-----------------stato-----------------
                if (picList.get(position).getDatiDaSalvare() != null && !picList.get(position).getDatiDaSalvare().isEmpty() && memo.getAddressMemo().contains(":") && picList.get(position).getSincronizzato() == 0) {
                    holder.tvStato.setText(mContext.getString(R.string.non_sincronizzato_con_memo));
                } else {
                    holder.tvStato.setText("");
                }
                // Checked after the sync status, so a locally deleted program (stato 1) shows
                // cancellato_localmente even when it is also unsynced.
                if (picList.get(position).getStato() == 1) {
                    holder.tvStato.setText(mContext.getString(R.string.cancellato_localmente));
                }


                break;


        }

        // Applied last, so on the deleted-programs list it overrides both statuses above and
        // forces the view visible.
        if (isElimanatiActivity) {
            holder.tvStato.setVisibility(View.VISIBLE);

            holder.tvStato.setText(R.string.deleted);
            holder.tvStato.setTextColor(Color.RED);

        }
        return convertView;
    }

    /**
     * Matches only getDescrizioneTipoProgramma(), lowercased, so header rows are kept or dropped
     * by the same test as programs. An empty query restores every row in original order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        picList.clear();
        if (charText.length() == 0) {
            picList.addAll(listpicOrigin);

        } else {
            for (ModelProgramma wp : listpicOrigin) {
                if (wp.getDescrizioneTipoProgramma().toLowerCase()
                        .contains(charText)) {
                    picList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView tvNomeProgramma, tvTipoProgramma, tvCanale, tvStato;
        ImageView ivItem;
        LinearLayout llbackground;

    }


}
