package jalrorio.memoble.Model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jalrorio.memoble.R;

/**
 * Binds the Bluetooth devices found by the scan to the list rows as name plus address. It keeps
 * the caller's list, so devices added later show up after notifyDataSetChanged.
 */
public class AdapterElencoDispositiviBluetooth extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Shared with the caller, not copied: change it only on the main thread, then call
     * notifyDataSetChanged.
     */
    private List<BluetoothDevice> picList;

    public AdapterElencoDispositiviBluetooth(Context context, List<BluetoothDevice> picList) {
        super();
        this.picList = picList;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return picList.size();
    }

    public Object getItem(int position) {
        return picList.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids shift when devices are inserted before others.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * getName needs the Bluetooth connect permission on recent Android; the caller must hold it
     * before the list is shown.
     */
    @SuppressLint("MissingPermission")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the holder is
        // never stored as a tag.
        final ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_elenco_dispositivi_bluetooth, null);
        holder.tvNomeDispositivo = (TextView) convertView.findViewById(R.id.tvNomeDispositivo);
        holder.tvIndirizzoDispositivo = (TextView) convertView.findViewById(R.id.tvIndirizzoDispositivo);

        BluetoothDevice device = picList.get(position);
        // The system name can be null (the scan also admits names taken from the advertisement);
        // the address is shown in its place.
        String nome = device.getName();
        holder.tvNomeDispositivo.setText(nome != null ? nome : device.getAddress());
        holder.tvIndirizzoDispositivo.setText(device.getAddress());
        return convertView;
    }

    public class ViewHolder {
        TextView tvNomeDispositivo, tvIndirizzoDispositivo;
    }
}
