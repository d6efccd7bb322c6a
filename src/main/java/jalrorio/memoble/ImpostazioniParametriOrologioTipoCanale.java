/*
 * Lets the user set the type of clock channel 1 and channel 2 to either "orario" or "astronomico"
 * and saves the choice. Two lists of choice rows are marked from the memo's current channel types.
 * Two labels show those types. Tapping a channel opens a dialog that marks one row in that
 * channel's list and, on confirm, updates the label. Save reads the marked rows, writes the
 * channel types into the memo's clock parameters and stores the generated message in the memo's
 * type-22 row. It then returns the memo as the activity result.
 */
package jalrorio.memoble;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterDialogScelta;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaScelte;

public class ImpostazioniParametriOrologioTipoCanale extends AppCompatActivity {
    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    LinearLayout lltipo1, lltipo2;
    TextView tvSalva, tvtipo1, tvtipo2;
    /**
     * Two rows per list: index 0 is orario with bit "0", index 1 is astronomico with bit "1".
     * Selezionato 1 marks the choice, and both the dialogs and save read and change these flags.
     */
    ArrayList<RigaScelte> elenco_opzioni_canale1, elenco_opzioni_canale2;
    /**
     * Each adapter is replaced every time its dialog opens.
     */
    AdapterDialogScelta adapterDialogSceltaCanale1, adapterDialogSceltaCanale2;
    ModelMemo memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_tipo_canale);
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.tipo_canale);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSalva = (TextView) appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);
        tvtipo1 = (TextView) findViewById(R.id.tvtipo1);
        tvtipo2 = (TextView) findViewById(R.id.tvtipo2);
        lltipo1 = (LinearLayout) findViewById(R.id.lltipo1);
        lltipo2 = (LinearLayout) findViewById(R.id.lltipo2);
        elenco_opzioni_canale1 = new ArrayList<>();
        elenco_opzioni_canale2 = new ArrayList<>();
        ImageView ivlogo = (ImageView) findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Marks follow the stored type: 0 marks orario, 1 marks astronomico, and any other value
        // leaves both rows unmarked.
        RigaScelte rigaOrario = new RigaScelte();
        rigaOrario.setDescrizione(getString(R.string.orario));
        rigaOrario.setRappresentazioneBit("0");
        rigaOrario.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getTipoCanale1() == 0) {
            rigaOrario.setSelezionato(1);
        }

        RigaScelte rigaAstronomico = new RigaScelte();
        rigaAstronomico.setDescrizione(getString(R.string.astronomico));
        rigaAstronomico.setRappresentazioneBit("1");
        rigaAstronomico.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getTipoCanale1() == 1) {
            rigaAstronomico.setSelezionato(1);
        }

        // Channel 2 gets its own row objects because the dialogs change the rows' flags; shared
        // rows would make a choice for one channel change the other.
        RigaScelte rigaOrario2 = new RigaScelte();
        rigaOrario2.setDescrizione(getString(R.string.orario));
        rigaOrario2.setRappresentazioneBit("0");
        rigaOrario2.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getTipoCanale2() == 0) {
            rigaOrario2.setSelezionato(1);
        }

        RigaScelte rigaAstronomico2 = new RigaScelte();
        rigaAstronomico2.setDescrizione(getString(R.string.astronomico));
        rigaAstronomico2.setRappresentazioneBit("1");
        rigaAstronomico2.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getTipoCanale2() == 1) {
            rigaAstronomico2.setSelezionato(1);
        }

        // Any stored value other than 0 shows astronomico, so a value of 2 shows astronomico
        // although no row is marked.
        if (memo.getParametrizzazioneOrologio().getTipoCanale1() == 0) {
            tvtipo1.setText(getString(R.string.orario));
        } else {
            tvtipo1.setText(getString(R.string.astronomico));
        }
        if (memo.getParametrizzazioneOrologio().getTipoCanale2() == 0) {
            tvtipo2.setText(getString(R.string.orario));
        } else {
            tvtipo2.setText(getString(R.string.astronomico));
        }

        elenco_opzioni_canale1.add(rigaOrario);
        elenco_opzioni_canale1.add(rigaAstronomico);
        elenco_opzioni_canale2.add(rigaOrario2);
        elenco_opzioni_canale2.add(rigaAstronomico2);

        lltipo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is not read by the dialog method.
                showChangeCanale1Dialog(0);
            }
        });

        lltipo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeCanale2Dialog(0);
            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save reads the marked rows, not the labels. The first marked row's bit string is
                // parsed, so a marked astronomico row sets the type to 1. If no row is marked, the
                // stored type is left unchanged.
                ModelDatiParametrizzazioneOrologio newmodeldata = memo.getParametrizzazioneOrologio();
                for (int i = 0; i < elenco_opzioni_canale1.size(); i++) {
                    if (elenco_opzioni_canale1.get(i).getSelezionato() == 1) {
                        newmodeldata.setTipoCanale1(Integer.parseInt(elenco_opzioni_canale1.get(i).getRappresentazioneBit()));
                        break;
                    }
                }
                for (int i = 0; i < elenco_opzioni_canale2.size(); i++) {
                    if (elenco_opzioni_canale2.get(i).getSelezionato() == 1) {
                        newmodeldata.setTipoCanale2(Integer.parseInt(elenco_opzioni_canale2.get(i).getRappresentazioneBit()));
                        break;
                    }
                }
                // Built after both channel types are set, then written to this memo's type-22 row
                // with Sincronizzato 0.
                String new_message = newmodeldata.generaMessaggioScritturaP3();
                DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniParametriOrologioTipoCanale.this);
                db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(new_message)) + ",Sincronizzato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio=22");
                memo.setParametrizzazioneOrologio(newmodeldata);
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                // The caller receives the updated memo under "MEMO"; the back arrow finishes
                // without a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shows the option list for channel 1 in a window sized to 80% of the screen in each
     * direction. The posizione argument is not used. A tap marks a row as selected immediately, and
     * closing with the X puts back the marks the list had on opening.
     */
    public void showChangeCanale1Dialog(int posizione) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close the dialog, so it closes only through the X or
        // confirm.
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the dialog window's own attributes so only width and height change; a 1080
        // by 1920 screen gives 864 by 1536.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.8f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        dialog.setContentView(R.layout.schermata_selezione);
        // Applied after setContentView, once the layout is set.
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));
        // This listener reads the adapter field when clicked; by then it holds the adapter
        // assigned below for this opening.
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaCanale1.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // A new adapter wraps the same list, so marks confirmed in an earlier opening are still
        // there.
        adapterDialogSceltaCanale1 = new AdapterDialogScelta(ImpostazioniParametriOrologioTipoCanale.this, elenco_opzioni_canale1);
        lvScelta.setAdapter(adapterDialogSceltaCanale1);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears every mark before marking the tapped row, which leaves exactly one row
                // marked; the shared list changes right away.
                for (int a = 0; a < elenco_opzioni_canale1.size(); a++) {
                    elenco_opzioni_canale1.get(a).setSelezionato(0);
                }
                elenco_opzioni_canale1.get(i).setSelezionato(1);
                adapterDialogSceltaCanale1.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only updates the label, since the marks are already in the list that
                // save reads.
                for (int a = 0; a < elenco_opzioni_canale1.size(); a++) {
                    if (elenco_opzioni_canale1.get(a).getSelezionato() == 1) {
                        tvtipo1.setText(elenco_opzioni_canale1.get(a).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Works the same as the channel 1 dialog, but on the channel 2 list, its adapter and tvtipo2.
     */
    public void showChangeCanale2Dialog(int posizione) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.8f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the channel 2 marks the list had when this dialog opened.
                adapterDialogSceltaCanale2.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaCanale2 = new AdapterDialogScelta(ImpostazioniParametriOrologioTipoCanale.this, elenco_opzioni_canale2);
        lvScelta.setAdapter(adapterDialogSceltaCanale2);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Leaves exactly one channel 2 row marked, the tapped one.
                for (int a = 0; a < elenco_opzioni_canale2.size(); a++) {
                    elenco_opzioni_canale2.get(a).setSelezionato(0);
                }
                elenco_opzioni_canale2.get(i).setSelezionato(1);
                adapterDialogSceltaCanale2.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the channel 2 label from the marked row; the list itself is what save uses.
                for (int a = 0; a < elenco_opzioni_canale2.size(); a++) {
                    if (elenco_opzioni_canale2.get(a).getSelezionato() == 1) {
                        tvtipo2.setText(elenco_opzioni_canale2.get(a).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
