/*
 * Lists the memo devices stored in the local database and lets the user open, add or delete them.
 * onCreate finds the views, asks for fine location through Dexter and registers the click
 * handlers. Once the permission is granted and a location provider is on, it calls caricaMemo.
 * caricaMemo turns each ElencoMemo row and its MessaggiMemo rows into a ModelMemo, then sorts it
 * into a full list and into at most one of eight filtered lists. The field filtro picks the list
 * that filtraMemo shows and that the click handlers index into. Each activity result reloads
 * everything.
 */
package jalrorio.memoble;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalrorio.memoble.Model.AdapterElencoMemo;
import jalrorio.memoble.Model.ModelConfigurazioneStatoCanale;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

public class MainActivity extends AppCompatActivity
{
    LinearLayout llcontenitore;
    /**
     * Every memo read by the last caricaMemo call, in ElencoMemo cursor order. filtro 0 shows this
     * list and indexes into it, and a memo lands here even when it fits no filtered list.
     */
    ArrayList<ModelMemo> elenco_memo_db;
    /**
     * The eight filtered lists. The digit after canali is the channel count from
     * getTipoDispositivo().getNumCanali(). The plain lists take memos where isBLE() is true, _dw
     * takes isDW without isY, _y takes isY with isDW, and _ast takes isAST. filtro 1 to 8 pick
     * them in the order canali1, canali2, canali1_dw, canali2_dw, canali1_y, canali2_y,
     * canali1_ast, canali2_ast.
     */
    ArrayList<ModelMemo> elenco_memo_db_canali1;
    ArrayList<ModelMemo> elenco_memo_db_canali2;
    ArrayList<ModelMemo> elenco_memo_db_canali1_dw;
    ArrayList<ModelMemo> elenco_memo_db_canali2_dw;
    ArrayList<ModelMemo> elenco_memo_db_canali1_y;
    ArrayList<ModelMemo> elenco_memo_db_canali2_y;
    ArrayList<ModelMemo> elenco_memo_db_canali1_ast;
    ArrayList<ModelMemo> elenco_memo_db_canali2_ast;
    /**
     * Item positions in this view are used directly as indexes into the list that filtro currently
     * selects.
     */
    ListView lvElencoMemo;
    View appBarLayout;
    ImageView ivFunzioni;
    ImageView ivsearch;
    /**
     * Add-memo panel, shown only when the list on screen, or the whole table, is empty.
     */
    LinearLayout llaggiungimemo;
    /**
     * Tab buttons: llTabN sets filtro to N-1, so llTab1 shows the full list and llTab9 the
     * two-channel _ast list.
     */
    LinearLayout llTab1;
    LinearLayout llTab2;
    LinearLayout llTab3;
    LinearLayout llTab4;
    LinearLayout llTab5;
    LinearLayout llTab6;
    LinearLayout llTab7;
    LinearLayout llTab8;
    LinearLayout llTab9;
    /**
     * Underline strips for the tabs; the selected one is painted colorPrimaryDark and the other
     * eight White.
     */
    LinearLayout llTabBottom1;
    LinearLayout llTabBottom2;
    LinearLayout llTabBottom3;
    LinearLayout llTabBottom4;
    LinearLayout llTabBottom5;
    LinearLayout llTabBottom6;
    LinearLayout llTabBottom7;
    LinearLayout llTabBottom8;
    LinearLayout llTabBottom9;
    ImageView imageView;
    static String ultimoMemoAggiunto="";
    /**
     * Replaced by a new instance on every filtraMemo call, built over the list that matches
     * filtro.
     */
    AdapterElencoMemo adapter;
    /**
     * Index of the list on screen, from 0 for the full list to 8. The tab listeners and the
     * permission callback set only values in that range, and both caricaMemo and filtraMemo read
     * it.
     */
    int filtro=0;
    /**
     * This list is filled while each memo is read, and a new instance is handed to each memo.
     */
    ArrayList<ModelProgramma> elenco_programmi = new ArrayList<>();

    /**
     * Finds every view, picks the localized search image, prepares the app bar, starts the
     * location permission check and registers all click handlers. The memo list is first filled
     * only from the permission callback or from a later activity result, so it stays empty until
     * one of them calls caricaMemo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which cannot find views
        // until then.
        setContentView(R.layout.elenco_memo);

        llcontenitore = findViewById(R.id.llcontenitore);

        // The lists are created once here and afterwards only cleared and refilled by caricaMemo,
        // so they exist before any callback can reach caricaMemo or filtraMemo.
        elenco_memo_db = new ArrayList<>();

        elenco_memo_db_canali1 = new ArrayList<>();
        elenco_memo_db_canali2 = new ArrayList<>();
        elenco_memo_db_canali1_dw = new ArrayList<>();
        elenco_memo_db_canali2_dw = new ArrayList<>();
        elenco_memo_db_canali1_y = new ArrayList<>();
        elenco_memo_db_canali2_y = new ArrayList<>();
        elenco_memo_db_canali1_ast = new ArrayList<>();
        elenco_memo_db_canali2_ast = new ArrayList<>();

        llTab1 = findViewById(R.id.llTab1);
        llTab2 = findViewById(R.id.llTab2);
        llTab3 = findViewById(R.id.llTab3);
        llTab4 = findViewById(R.id.llTab4);
        llTab5 = findViewById(R.id.llTab5);
        llTab6 = findViewById(R.id.llTab6);
        llTab7 = findViewById(R.id.llTab7);
        llTab8 = findViewById(R.id.llTab8);
        llTab9 = findViewById(R.id.llTab9);
        llTabBottom1 = findViewById(R.id.llTabBottom1);
        llTabBottom2 = findViewById(R.id.llTabBottom2);
        llTabBottom3 = findViewById(R.id.llTabBottom3);
        llTabBottom4 = findViewById(R.id.llTabBottom4);
        llTabBottom5 = findViewById(R.id.llTabBottom5);
        llTabBottom6 = findViewById(R.id.llTabBottom6);
        llTabBottom7 = findViewById(R.id.llTabBottom7);
        llTabBottom8 = findViewById(R.id.llTabBottom8);
        llTabBottom9 = findViewById(R.id.llTabBottom9);



        imageView = findViewById(R.id.imageView);

        // The search image follows the device language code: it, fr, en, de and es each name their
        // own drawable, looked up by name at run time. Any other language keeps whatever image the
        // layout defines.
        if(Locale.getDefault().getLanguage().equals("it"))
        {
            int drawable = getResources().getIdentifier("ricerca_memo_ita", "drawable", getPackageName());
            imageView.setImageResource(drawable);
        }
        else if(Locale.getDefault().getLanguage().equals("fr"))
        {
            int drawable = getResources().getIdentifier("ricerca_memo_fr", "drawable", getPackageName());
            imageView.setImageResource(drawable);
        }
        else if(Locale.getDefault().getLanguage().equals("en"))
        {
            int drawable = getResources().getIdentifier("ricerca_memo_eng", "drawable", getPackageName());
            imageView.setImageResource(drawable);
        }
        else if(Locale.getDefault().getLanguage().equals("de"))
        {
            int drawable = getResources().getIdentifier("ricerca_memo_gr", "drawable", getPackageName());
            imageView.setImageResource(drawable);
        }
        else if(Locale.getDefault().getLanguage().equals("es"))
        {
            int drawable = getResources().getIdentifier("ricerca_memo_esp", "drawable", getPackageName());
            imageView.setImageResource(drawable);
        }

        llaggiungimemo = (LinearLayout)findViewById(R.id.llaggiunginuovomemo);

        lvElencoMemo = (ListView) findViewById(R.id.lvElencoMemo);

        appBarLayout = findViewById(R.id.appBar_layout);
        // The back arrow is made invisible rather than gone, so it still keeps its place in the
        // app bar on this first screen.
        ImageView ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.INVISIBLE);


        ivFunzioni = appBarLayout.findViewById(R.id.ivFunzioni);
        TextView tvOpzioni = appBarLayout.findViewById(R.id.tvOpzioni);
        tvOpzioni.setVisibility(View.GONE);
        // The options icon becomes an add icon and shares the add-memo click handler with
        // llaggiungimemo below.
        ivFunzioni.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.icona_aggiungi));
        ivFunzioni.setVisibility(View.VISIBLE);

        llaggiungimemo.setVisibility(View.GONE);

        // Dexter checks ACCESS_FINE_LOCATION. On grant, the location providers are checked before
        // anything is loaded. On denial the callback is empty, so the list stays unloaded until an
        // activity result arrives.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        // The container is hidden first; only caricaMemo shows it again, and only
                        // when the table has rows.
                        llcontenitore.setVisibility(View.GONE);

                        LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);

                        boolean gps_enabled = false;
                        boolean network_enabled = false;

                        // Any exception from isProviderEnabled is swallowed and leaves the flag
                        // false, so a failing query counts as a disabled provider.
                        try
                        {
                            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        catch (Exception ex)
                        {
                        }

                        try
                        {
                            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }
                        catch (Exception ex)
                        {
                        }

                        // With neither GPS nor network enabled, the dialog offers the system
                        // location settings instead of loading. Coming back from settings with
                        // request code 222 reaches onActivityResult, which loads the memos whether
                        // or not a provider was turned on. Cancel does nothing, so the list stays
                        // unloaded.
                        if(!gps_enabled && !network_enabled)
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                            dialog.setMessage(MainActivity.this.getResources().getString(R.string.gps_network_not_enabled));
                            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), (paramDialogInterface, paramInt) -> {
                                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                MainActivity.this.startActivityForResult(myIntent, 222);
                            });
                            dialog.setNegativeButton(getString(R.string.annulla), (paramDialogInterface, paramInt) -> {
                            });
                            dialog.show();
                        }
                        else
                        {
                            // Resetting filtro to 0 makes caricaMemo end by showing the full list.
                            filtro=0;
                            caricaMemo();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown
                            (PermissionRequest permission, PermissionToken token)
                    {
                        // Continuing lets the system permission prompt appear with no explanation
                        // shown first.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                    }
                }).check();

        // Starts SceltaTecnologia with request code 111. The code itself is not checked, because
        // onActivityResult reloads on every result.
        View.OnClickListener aggiungiMemo = view -> {


            startActivityForResult(new Intent(MainActivity.this, SceltaTecnologia.class), 111);
        };


        llaggiungimemo.setOnClickListener(aggiungiMemo);
        ivFunzioni.setOnClickListener(aggiungiMemo);

        // position indexes the list chosen by filtro. That matches the rows on screen because
        // filtraMemo always builds the adapter from the same list for the same index. The memo
        // travels as the MEMO extra, so ModelMemo has to be Serializable or Parcelable for
        // putExtra to accept it. Request code 444 brings control back through onActivityResult,
        // which reloads the list.
        lvElencoMemo.setOnItemClickListener((parent, view, position, id) -> {
            Intent DettaglioMemo = new Intent(MainActivity.this, DettaglioMemo.class);

            if(filtro==0)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db.get(position));
            else if(filtro==1)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali1.get(position));
            else if(filtro==2)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali2.get(position));
            else if(filtro==3)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali1_dw.get(position));
            else if(filtro==4)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali2_dw.get(position));
            else if(filtro==5)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali1_y.get(position));
            else if(filtro==6)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali2_y.get(position));
            else if(filtro==7)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali1_ast.get(position));
            else if(filtro==8)
                DettaglioMemo.putExtra("MEMO",elenco_memo_db_canali2_ast.get(position));

            startActivityForResult(DettaglioMemo, 444);

        });

        // A long press asks for confirmation and then deletes the pressed memo by its address.
        // Returning true consumes the long press, so the item click that opens the detail screen
        // is not also fired.
        lvElencoMemo.setOnItemLongClickListener((parent, view, position, id) -> {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
            builder1.setTitle(R.string.info);
            builder1.setMessage(R.string.warning_delete);
            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Each branch first deletes the memo's MessaggiMemo rows and then its
                            // ElencoMemo row, both matched on MemoAddress. The memo is taken from
                            // the list that filtro selects, just as in the item click handler.
                            DataBaseHelper databaseHelper = DataBaseHelper.getInstance(MainActivity.this);

                            if(filtro==0)
                            {

                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==1)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali1.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali1.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==2)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali2.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali2.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==3)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali1_dw.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali1_dw.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==4)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali2_dw.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali2_dw.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==5)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali1_y.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali1_y.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==6)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali2_y.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali2_y.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==7)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali1_ast.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali1_ast.get(position).getAddressMemo() + "'");
                            }
                            else if(filtro==8)
                            {
                                databaseHelper.updateDb("delete from MessaggiMemo where MemoAddress='" + elenco_memo_db_canali2_ast.get(position).getAddressMemo() + "'");
                                databaseHelper.updateDb("delete from ElencoMemo where MemoAddress='" + elenco_memo_db_canali2_ast.get(position).getAddressMemo() + "'");
                            }

                            // The reload keeps filtro, so the same tab stays selected. If the
                            // table is now empty, caricaMemo shows the add panel and hides the
                            // container instead of calling filtraMemo.
                            caricaMemo();

                            dialog.cancel();

                        }
                    });
            // No only closes the dialog; nothing is deleted and nothing is reloaded.
            builder1.setNegativeButton(
                    "No",
                    (dialog, which) -> dialog.cancel());

            AlertDialog alert11 = builder1.create();

            alert11.show();


            return true;
        });


        // Each tab handler paints its own strip colorPrimaryDark and the other eight White, then
        // sets filtro and calls filtraMemo with the same index. The field must be set as well,
        // because filtraMemo takes the index only as a parameter and the click handlers read the
        // field.
        llTab1.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=0;
            filtraMemo(0);

        });

        // Index 1: one-channel memos where isBLE() is true.
        llTab2.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=1;
            filtraMemo(1);

        });

        // Index 2: two-channel memos where isBLE() is true.
        llTab3.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=2;
            filtraMemo(2);
        });

        // Index 3: one-channel memos with isDW and without isY.
        llTab4.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=3;
            filtraMemo(3);
        });

        // Index 4: two-channel memos with isDW and without isY.
        llTab5.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=4;
            filtraMemo(4);
        });

        // Index 5: one-channel memos with both isY and isDW.
        llTab6.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=5;
            filtraMemo(5);

        });

        // Index 6: two-channel memos with both isY and isDW.
        llTab7.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=6;
            filtraMemo(6);
        });

        // Index 7: one-channel memos with isAST that matched none of the earlier flags.
        llTab8.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.White));
            filtro=7;
            filtraMemo(7);
        });

        // Index 8: two-channel memos with isAST that matched none of the earlier flags.
        llTab9.setOnClickListener(view -> {

            llTabBottom1.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom2.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom3.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom4.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom5.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom6.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom7.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom8.setBackgroundColor(getResources().getColor(R.color.White));
            llTabBottom9.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            filtro=8;
            filtraMemo(8);
        });


    }

    /**
     * Rebuilds all nine lists from scratch. It clears them, turns each ElencoMemo row into a
     * ModelMemo filled from its columns and its decoded MessaggiMemo rows, sorts it into at most
     * one filtered list, appends it to the full list, and finally rebuilds the adapter for the
     * current filtro. Both cursors are read with moveToFirst and an isAfterLast loop; an empty
     * cursor reports isAfterLast at once, so its loop body never runs.
     */
    public void caricaMemo()
    {

        elenco_memo_db.clear();

        elenco_memo_db_canali1.clear();
        elenco_memo_db_canali2.clear();
        elenco_memo_db_canali1_dw.clear();
        elenco_memo_db_canali2_dw.clear();
        elenco_memo_db_canali1_y.clear();
        elenco_memo_db_canali2_y.clear();
        elenco_memo_db_canali1_ast.clear();
        elenco_memo_db_canali2_ast.clear();

        DataBaseHelper databaseHelper = DataBaseHelper.getInstance(MainActivity.this);

        Cursor c = databaseHelper.queryDb("select * from ElencoMemo");

        c.moveToFirst();

        // No stored memo: the add panel is shown and the container hidden. filtraMemo is not
        // called on this path, so the adapter set by an earlier load stays on the list view.
        if(c.getCount()==0)
        {
            llaggiungimemo.setVisibility(View.VISIBLE);
            llcontenitore.setVisibility(View.GONE);
        }
        else
        {
            llaggiungimemo.setVisibility(View.GONE);
            llcontenitore.setVisibility(View.VISIBLE);

            while (!c.isAfterLast())
            {
                ModelMemo memo = new ModelMemo();

                memo.setNomeMemo(c.getString(c.getColumnIndex("NomeMemo")));
                memo.setAddressMemo(c.getString(c.getColumnIndex("MemoAddress")));


                // Both dates are stored as longs and passed to Date(long), which reads them as
                // milliseconds since the epoch.
                long du = c.getLong(c.getColumnIndex("DataModifica"));
                long di = c.getLong(c.getColumnIndex("DataInserimento"));
                Date dataUltimaModifica = new Date(du);
                Date dataInserimento = new Date(di);
                memo.setDataInserimento(dataInserimento);
                memo.setDataModifica(dataUltimaModifica);
                memo.setAliasMemo(c.getString(c.getColumnIndex("Alias")));


                // Reads every message row saved for this memo's address. Each row's TipoMessaggio
                // column then selects the parser in the switch below.
                Cursor c2 = databaseHelper.queryDb("Select * from MessaggiMemo where MemoAddress='" + memo.getAddressMemo() + "'");

                c2.moveToFirst();

                ArrayList<String> elenco_messaggi_orologio = new ArrayList<>();
                elenco_programmi = new ArrayList<>();

                while (!c2.isAfterLast())
                {
                    c2.getString(c2.getColumnIndex("MemoAddress"));
                    // Despite its name, this local holds the raw Messaggio text handed to the
                    // parsers. The numeric message type is Tipo, read from the TipoMessaggio
                    // column.
                    String TipoMessaggio = c2.getString(c2.getColumnIndex("Messaggio"));
                    int Tipo = c2.getInt(c2.getColumnIndex("TipoMessaggio"));
                    int Sincronizzato = c2.getInt(c2.getColumnIndex("Sincronizzato"));

                    // For every type except 70 and 71, a non-empty DatiSalvati replaces the
                    // message text. The saved data is wrapped with three leading and two trailing
                    // "00" fields, so DatiSalvati "AB CD" becomes "00 00 00 AB CD 00 00". A null
                    // or empty DatiSalvati keeps the Messaggio text.
                    if (c2.getString(c2.getColumnIndex("DatiSalvati")) != null && Tipo!=70 && Tipo!=71)
                    {
                        if(!c2.getString(c2.getColumnIndex("DatiSalvati")).isEmpty())
                        {
                            TipoMessaggio = "00 00 00 " + c2.getString(c2.getColumnIndex("DatiSalvati")) + " 00 00";
                            // Saved data that is not yet synchronized (Sincronizzato 0) sets
                            // setDatiDaSalvare(1); types 20 and 21 also set
                            // setDatiDaSalvarePosizioneEDate(1). Synchronized rows still use the
                            // saved data but raise no flag.
                            if(Sincronizzato==0)
                            {
                                memo.setDatiDaSalvare(1);
                                if (Tipo == 20 || Tipo == 21)
                                    memo.setDatiDaSalvarePosizioneEDate(1);
                            }
                        }
                    }
                    // Types 10, 30, 40, 50, 60, 80 and 90 each fill one memo field through their
                    // own Util parser. Types 50 and 60 share a parser but are stored with
                    // different setters. If the same type appears twice, the later row in cursor
                    // order overwrites the earlier one.
                    switch (Tipo)
                    {
                        case 10:
                            memo.setFirmware(Util.InterpretaMessaggioFirmware(TipoMessaggio, this));
                            break;
                        case 50:
                            memo.setOrarioAlba(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(TipoMessaggio, this));
                            break;
                        case 60:
                            memo.setOrarioTramonto(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(TipoMessaggio, this));
                            break;
                        case 40:
                            memo.setDataOraCorrente(Util.InterpretaMessaggioLetturaOraDataCorrente(TipoMessaggio, this));
                            break;
                        case 30:
                            memo.setTipoDispositivo(Util.InterpretaMessaggioTipoDispositivo(TipoMessaggio, this));
                            break;
                        case 90:
                            memo.setBatteria(Util.InterpretaMessaggioBatteria(TipoMessaggio, this));
                            break;
                        case 80:
                            memo.setOreFunzionamentoRele(Util.InterpretaMessaggioLetturaOreFunzionamentoRele(TipoMessaggio, this));
                            break;
                        case 70:
                            memo.setConfigurazioneStatoCanale(Util.InterpretaMessaggioLetturaConfigurazioneStatoCanalePartePrima(TipoMessaggio, this));
                            break;
                        // Type 71 merges its result into the value stored by a type 70 row, so the
                        // outcome depends on that 70 row coming earlier in cursor order.
                        case 71:
                            ModelConfigurazioneStatoCanale merge2 = Util.InterpretaMessaggioLetturaConfigurazioneStatoCanaleParteSeconda(TipoMessaggio, this);
                            memo.setConfigurazioneStatoCanale(memo.getConfigurazioneStatoCanale().merge(merge2));
                            break;
                        // Types 20 to 24 are only collected here, in cursor order; they are
                        // decoded together after the loop.
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            elenco_messaggi_orologio.add(TipoMessaggio);
                            break;
                        // Any type of 100 or more is one program and is appended to
                        // elenco_programmi. Types below 100 that match no case are skipped
                        // silently.
                        default:
                            if (Tipo >= 100)
                            {
                                ModelProgramma e = Util.InterpretaMessaggioProgrammi(TipoMessaggio, this);
                                elenco_programmi.add(e);
                            }
                            break;
                    }

                    c2.moveToNext();

                }
                // The inner cursor is closed once per memo, before the clock messages are decoded.
                c2.close();

                // The clock parameters are decoded only when at least four clock messages were
                // collected, and only the first four in cursor order are passed. With all five
                // types 20 to 24 present, the fifth row read never reaches the parser. The fifth
                // argument is always an empty string here.
                if (elenco_messaggi_orologio.size() >= 4)
                    memo.setParametrizzazioneOrologio(Util.InterpretaMessaggioParametrizzazioneOrologio(elenco_messaggi_orologio.get(0), elenco_messaggi_orologio.get(1), elenco_messaggi_orologio.get(2),elenco_messaggi_orologio.get(3),"",this));

                memo.setElenco_programmi(elenco_programmi);


                String nomem = memo.getNomeMemo();
                // The device name is tested by substring against fixed codes, in order, and the
                // first match sets tipoMemo to 2, 1, 18, 20 or 28. A name matching no code leaves
                // tipoMemo at whatever ModelMemo holds by default.
                if (nomem.contains("GWD6789") || nomem.contains("VE767700"))
                {
                    memo.setTipoMemo(2);
                }
                else if (nomem.contains("GWD6788") || nomem.contains("VE767600"))
                {
                    memo.setTipoMemo(1);
                }
                else if (nomem.contains("GWD6782") || nomem.contains("VE339800"))
                {
                    memo.setTipoMemo(18);
                }
                else if (nomem.contains("GWD6783") || nomem.contains("VE341400"))
                {
                    memo.setTipoMemo(20);
                }
                else if (nomem.contains("GWD6786") || nomem.contains("VE343000"))
                {
                    memo.setTipoMemo(28);
                }

                // Sorts the memo into at most one filtered list. The flags are tested in the order
                // BLE, DW without Y, Y with DW, then AST, so a one-channel device with both isDW
                // and isY true goes to elenco_memo_db_canali1_y. A channel count other than 1 or 2
                // matches no list. Any exception is printed, and the memo still reaches the full
                // list below.
                try
                {

                    if(memo.getTipoDispositivo().getNumCanali()==1)
                    {
                        if(memo.getTipoDispositivo().isBLE())
                            elenco_memo_db_canali1.add(memo);
                        else if(memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY())
                            elenco_memo_db_canali1_dw.add(memo);
                        else if(memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW())
                            elenco_memo_db_canali1_y.add(memo);
                        else if(memo.getTipoDispositivo().isAST())
                            elenco_memo_db_canali1_ast.add(memo);
                    }
                    else if(memo.getTipoDispositivo().getNumCanali()==2)
                    {
                        if(memo.getTipoDispositivo().isBLE())
                            elenco_memo_db_canali2.add(memo);
                        else if(memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY())
                            elenco_memo_db_canali2_dw.add(memo);
                        else if(memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW())
                            elenco_memo_db_canali2_y.add(memo);
                        else if(memo.getTipoDispositivo().isAST())
                            elenco_memo_db_canali2_ast.add(memo);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Each memo that gets this far joins the full list, whether or not it found a
                // filtered list.
                elenco_memo_db.add(memo);

                c.moveToNext();

            }
            // The adapter is rebuilt once, after all rows are read, for the tab currently
            // selected.
            filtraMemo(filtro);

        }
        // The outer cursor is closed on both the empty and the non-empty path.
        c.close();
    }

    /**
     * Builds a new AdapterElencoMemo over the list for the given index and shows the add panel
     * exactly when that list is empty. The parameter hides the field filtro, so callers must set
     * the field themselves; every caller shown passes a value equal to the field.
     */
    public void filtraMemo(int filtro)
    {
        if(filtro==0)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db);
            if(elenco_memo_db.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==1)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali1);
            if(elenco_memo_db_canali1.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }

        else if(filtro==2)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali2);
            if(elenco_memo_db_canali2.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==3)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali1_dw);
            if(elenco_memo_db_canali1_dw.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==4)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali2_dw);
            if(elenco_memo_db_canali2_dw.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==5)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali1_y);
            if(elenco_memo_db_canali1_y.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==6)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali2_y);
            if(elenco_memo_db_canali2_y.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==7)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali1_ast);
            if(elenco_memo_db_canali1_ast.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        else if(filtro==8)
        {
            adapter = new AdapterElencoMemo(MainActivity.this, elenco_memo_db_canali2_ast);
            if(elenco_memo_db_canali2_ast.size()==0)
                llaggiungimemo.setVisibility(View.VISIBLE);
            else
                llaggiungimemo.setVisibility(View.GONE);
        }
        // With an index outside 0 to 8 no branch runs, and the adapter from the previous call is
        // set again.
        lvElencoMemo.setAdapter(adapter);
    }

    /**
     * Parses s as a hexadecimal number with BigInteger and returns its binary digits, left-padded
     * with "0" up to totCifre; longer results come back unchanged. For example, hexToBin("A", 8)
     * first gives "1010" (4 digits) and then pads it to "00001010". Leading zeros of the input are
     * lost before padding, and text that is not valid hex makes BigInteger throw
     * NumberFormatException.
     */
    static String hexToBin(String s, int totCifre)
    {
        s = new BigInteger(s, 16).toString(2);
        Integer kk = s.length();
        if (kk < totCifre)
        {
            // The length is read before the loop, because s grows by one character with each zero
            // added.
            for (int f = 0; f < totCifre-kk; f++)
            {
                s = "0" + s;
            }
        }
        return s;
    }

    // Byte-wise CRC-16 (CCITT polynomial), seeded with 0x1D0F
    private static int crc16(final byte[] buffer)
    {
        int crc = 0x1D0F;
        for (int index = 0; index < buffer.length; index++)
        {
            // Each step swaps the two bytes of the running value, xors in the next input byte,
            // then applies three shift-and-xor folds that together divide one byte by the
            // polynomial without a lookup table. The 0xFFFF masks keep the value at 16 bits inside
            // Java's 32-bit int.
            crc = ((crc << 8) | (crc >>> 8)) & 0xFFFF;
            crc ^= (buffer[index] & 0xFF);
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }

        // The result always lies between 0 and 65535, and an empty buffer returns the seed
        // unchanged.
        return crc & 0xFFFF;
    }

    /**
     * Bitwise CRC with polynomial 0x8005 and start value 0. For each byte, the bits are taken from
     * the most to the least significant. The register is shifted left and xored with the
     * polynomial when its old bit 15 was set, and xored with it again when the current input bit
     * is 1.
     */
    int calculate_crc(byte []str)
    {
        int crc_poly = 0x8005;
        int j, c, bit;

        int crc = 0;
        for (j = 0; j < str.length; j++)
        {
            for (int i = 0x80; i != 0; i >>=  1)
            {
                bit = crc & 0x8000;
                crc <<= 1;
                if (bit != 0)
                    crc ^= crc_poly;
                c = (str[j] & i);
                if (c != 0)
                    crc ^= crc_poly;
            }
        }
        // An empty array returns 0. For the single byte 0x01 the register stays 0 until the last
        // bit, which xors in the polynomial and gives 0x8005.
        return crc;
    }


    /**
     * Every result reloads from the database before the superclass is called, whatever the request
     * code (111, 222 or 444) or result code. This makes additions and deletions from the launched
     * screens appear and keeps the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        caricaMemo();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
