/*
 * Lists saved memo devices with a name, the last-change time, an optional alias, an icon and a
 * type label, and filters them by name. The constructor keeps a copy of the given rows in
 * listpicOrigin; filter refills the caller's list from that copy and redraws. getView inflates a
 * fresh row and fills it through a chain of checks on getTipoDispositivo(): BLE first, then AST,
 * then DW without Y, then Y with DW. Each check splits by channel count and by whether the memo
 * address contains a colon.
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

public class AdapterElencoMemo extends BaseAdapter {
    SimpleDateFormat sdf;
    SimpleDateFormat sdfparse;
    Date today;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ModelMemo> picList;
    /**
     * Full, unfiltered copy of the rows. filter reads it and never changes it, so rows dropped by
     * one query come back with a later one.
     */
    private ArrayList<ModelMemo> listpicOrigin;

    public AdapterElencoMemo(Context context, List<ModelMemo> picList) {
        super();
        this.mContext = context;
        this.picList = picList;
        mInflater = LayoutInflater.from(context);
        listpicOrigin = new ArrayList<>();
        listpicOrigin.addAll(this.picList);
        // Formats getDataModifica() for the date column, day first and to the minute, without the
        // seconds the other adapters' formats include.
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        sdfparse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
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

    /**
     * The id is the position in the current filtered list, not a stable memo identifier.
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
        // The row is inflated anew on every call and the holder is never stored on it. Each field
        // set below therefore starts from the layout's defaults.
        final ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                convertView = mInflater.inflate(R.layout.item_elenco_memo, null);
                holder.tvNomeDispositivo = (TextView) convertView.findViewById(R.id.tvNomeDispositivo);
                holder.tvAlias = (TextView) convertView.findViewById(R.id.tvAlias);
                holder.tvDataUltimoAggiornamento = (TextView) convertView.findViewById(R.id.tvData);
                holder.ivTipoMemo = (ImageView) convertView.findViewById(R.id.ivIconaMemo);
                holder.tvTipoDispositivo = (TextView) convertView.findViewById(R.id.tvtipodispositivo);


                break;
        }
        switch (type) {

            case 0:

                // Name and date are set before the type checks, and some branches below replace
                // the name with a type string.
                holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                holder.tvDataUltimoAggiornamento.setText(sdf.format(picList.get(position).getDataModifica()));

                // If getTipoDispositivo() or getAddressMemo() returns null, the
                // NullPointerException is caught and printed here. The row keeps whatever was set
                // before the throw, and the alias block below still runs.
                try {
                    // BLE is tested first, so a type that also reports AST, DW or Y is shown as
                    // BLE. The ble label set here stays only when the channel count is neither 1
                    // nor 2. Those two counts overwrite it with interruttore_orario_astronomico,
                    // and any other count sets no icon at all.
                    if (picList.get(position).getTipoDispositivo().isBLE()) {//BLE
                        holder.tvTipoDispositivo.setText(mContext.getString(R.string.ble));
                        if (picList.get(position).getTipoDispositivo().getNumCanali() == 1) {
                            // A colon in the address picks the punto_rosso icon, otherwise
                            // punto_rosso_bianco. In the BLE branch the displayed name stays the
                            // memo name either way.
                            if (picList.get(position).getAddressMemo().contains(":")) {
                                holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                holder.tvTipoDispositivo.setText(R.string.interruttore_orario_astronomico);
                            } else {
                                holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                holder.tvTipoDispositivo.setText(R.string.interruttore_orario_astronomico);
                            }

                        } else {
                            if (picList.get(position).getTipoDispositivo().getNumCanali() == 2) {
                                if (picList.get(position).getAddressMemo().contains(":")) {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                    holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_orario_astronomico);
                                } else {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                    holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_orario_astronomico);
                                }

                            }
                        }
                    } else {
                        // For AST, a channel count of 1 uses the ast string and any other count
                        // uses ast2. Without a colon in the address, that string also replaces the
                        // memo name. In all four cases the type label ends as
                        // interruttore_astronomico, overwriting the ast or ast2 text set first.
                        if (picList.get(position).getTipoDispositivo().isAST()) {
                            if (picList.get(position).getTipoDispositivo().getNumCanali() == 1) {
                                holder.tvTipoDispositivo.setText(mContext.getString(R.string.ast));
                                if (picList.get(position).getAddressMemo().contains(":")) {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                    holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_astronomico);
                                } else {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                    holder.tvNomeDispositivo.setText(mContext.getString(R.string.ast));
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_astronomico);
                                }

                            } else {
                                holder.tvTipoDispositivo.setText(mContext.getString(R.string.ast2));
                                if (picList.get(position).getAddressMemo().contains(":")) {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                    holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_astronomico);
                                } else {
                                    holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                    holder.tvNomeDispositivo.setText(mContext.getString(R.string.ast2));
                                    holder.tvTipoDispositivo.setText(R.string.interruttore_astronomico);
                                }

                            }
                        } else {
                            // DW without Y follows the AST pattern with dw and dw2. Its final type
                            // label is interruttore_orario.
                            if (picList.get(position).getTipoDispositivo().isDW() && !picList.get(position).getTipoDispositivo().isY()) {
                                if (picList.get(position).getTipoDispositivo().getNumCanali() == 1) {
                                    holder.tvTipoDispositivo.setText(mContext.getString(R.string.dw));
                                    if (picList.get(position).getAddressMemo().contains(":")) {
                                        holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                        holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                        holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                    } else {
                                        holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                        holder.tvNomeDispositivo.setText(mContext.getString(R.string.dw));
                                        holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                    }

                                } else {
                                    holder.tvTipoDispositivo.setText(mContext.getString(R.string.dw2));
                                    if (picList.get(position).getAddressMemo().contains(":")) {
                                        holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                        holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                        holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                    } else {
                                        holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                        holder.tvNomeDispositivo.setText(mContext.getString(R.string.dw2));
                                        holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                    }

                                }
                            } else {
                                // Y together with DW uses y and y2 in the same way. A type that
                                // passes none of the four checks gets no icon and no type text, so
                                // those views keep the layout's defaults.
                                if (picList.get(position).getTipoDispositivo().isY() && picList.get(position).getTipoDispositivo().isDW()) {
                                    if (picList.get(position).getTipoDispositivo().getNumCanali() == 1) {
                                        holder.tvTipoDispositivo.setText(mContext.getString(R.string.y));
                                        if (picList.get(position).getAddressMemo().contains(":")) {
                                            holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                            holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                            holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                        } else {
                                            holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                            holder.tvNomeDispositivo.setText(mContext.getString(R.string.y));
                                            holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                        }

                                    } else {
                                        holder.tvTipoDispositivo.setText(mContext.getString(R.string.y2));
                                        if (picList.get(position).getAddressMemo().contains(":")) {
                                            holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso);
                                            holder.tvNomeDispositivo.setText(picList.get(position).getNomeMemo());
                                            holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                        } else {
                                            holder.ivTipoMemo.setImageResource(R.drawable.punto_rosso_bianco);
                                            holder.tvNomeDispositivo.setText(mContext.getString(R.string.y2));
                                            holder.tvTipoDispositivo.setText(R.string.interruttore_orario);
                                        }
                                    }
                                }
                            }

                        }
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An empty alias hides the view so it takes no space; otherwise the alias is
                    // shown. An exception here, for example from a null alias, is swallowed, and
                    // the alias view stays as inflated.
                    if (picList.get(position).getAliasMemo().isEmpty()) {
                        holder.tvAlias.setVisibility(View.GONE);
                    } else {
                        holder.tvAlias.setVisibility(View.VISIBLE);
                        holder.tvAlias.setText(picList.get(position).getAliasMemo());
                    }
                } catch (Exception e) {

                }


                break;

        }
        return convertView;
    }

    /**
     * Matches the lowercased query against the lowercased memo name only, so "KIT" keeps "Kitchen
     * 2" but not "Garden". An empty query restores every row in original order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        picList.clear();
        if (charText.length() == 0) {
            picList.addAll(listpicOrigin);

        } else {
            for (ModelMemo wp : listpicOrigin) {
                if (wp.getNomeMemo().toLowerCase()
                        .contains(charText)) {
                    picList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Created fresh in each getView call and not attached to the row, so it only groups the row's
     * views for that one call.
     */
    public class ViewHolder {
        TextView tvNomeDispositivo, tvTipoDispositivo, tvAlias;
        TextView tvDataUltimoAggiornamento;
        ImageView ivTipoMemo;

    }


}
