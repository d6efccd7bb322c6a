/*
 * Lets the user name a program and saves it. The screen shows the program's channel number and a
 * type label taken from the memo's clock settings for that channel, and pre-fills the name field.
 * The app-bar save action stores the typed name on the program, builds its write message, and
 * writes both the message and the name into MessaggiMemo. A new program goes into the first free
 * slot and an edited one into the row with its IdMessaggio. The screen then returns to the program
 * list. The back arrow hands the memo back as the activity result.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammaSalvataggioNome extends AppCompatActivity {

    View appBarLayout;
    TextView tvAppBar, tvCanale, tvTipo;
    EditText tvNome;
    private ImageView ivBack;
    ImageView ivAdd;
    ModelProgramma programma;
    ModelMemo memo;
    /**
     * tipoimpulso comes from the TIPOIMPULSO extra and defaults to 0.
     */
    int tipoimpulso, numero_secondi_impulso;
    private ModelProgramma programmaPrecedente;
    private int modifica;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_salvataggio_nome);


        appBarLayout = findViewById(R.id.appBar_layout);
        // The generic app-bar options label is made visible and relabelled, and it serves as this
        // screen's save button.
        TextView tvOpzioni = appBarLayout.findViewById(R.id.tvOpzioni);
        tvOpzioni.setVisibility(View.VISIBLE);
        tvOpzioni.setText(R.string.salva);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.nome_programma);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // The back arrow returns the memo with RESULT_OK and closes the screen.
        ivBack.setOnClickListener(view -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MEMO", memo);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        });

        tvOpzioni.setOnClickListener(view -> {

            // The typed name is stored on the program first, so the message generated next and the
            // escaped name written to NomeProgramma both reflect the current text; an empty field
            // is saved as an empty string.
            programma.setNomeProgramma(tvNome.getText().toString());
                    String messaggio_scrittura_programma = programma.generaMessaggioScrittura();
                    // The user-entered name is quoted and escaped as an SQL literal
                    String nome_programma_sql = DatabaseUtils.sqlEscapeString(programma.getNomeProgramma());
                    String messaggio_sql = DatabaseUtils.sqlEscapeString(messaggio_scrittura_programma);
                    String indirizzo_sql = DatabaseUtils.sqlEscapeString(memo.getAddressMemo());

                    DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammaSalvataggioNome.this);

                    // modifica 0 means a new program; any other value updates the existing row.
                    if(modifica == 0){

                        // The free-slot search is the same one used by the on/off screen: the
                        // lowest TipoMessaggio at or above 100 with the fixed Messaggio and empty
                        // DatiSalvati. If no free row exists, nothing is saved.
                        String sql = "select * from MessaggiMemo where MemoAddress ="
                                + indirizzo_sql + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='')" + " order by TipoMessaggio";
                        Cursor cursor = dataBaseHelper.queryDb(sql);
                        // Returning here keeps this screen open and writes neither the message nor
                        // the name.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }
                        int tipo_messaggio =cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));

                        // Same slot update as the on/off screen, with the name also written to
                        // NomeProgramma.
                        sql = "Update MessaggiMemo set DatiSalvati="+messaggio_sql +", NomeProgramma ="+nome_programma_sql +",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress="
                                + indirizzo_sql + " and TipoMessaggio=" + tipo_messaggio;

                        dataBaseHelper.updateDb(sql);

                    }
                    else {

                        // In edit mode the program's own row is overwritten, selected by
                        // IdMessaggio and the memo address.
                        String sql = "Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati="+messaggio_sql+", NomeProgramma ="+nome_programma_sql +" where MemoAddress=" + indirizzo_sql + " and IdMessaggio="+programma.getIdMessaggio();
                        dataBaseHelper.updateDb(sql);
                    }

                    // Reopens the program list for this memo; FLAG_ACTIVITY_CLEAR_TOP removes this
                    // screen and any others above an existing list screen in the task.
                    Intent myIntent = new Intent(ProgrammaSalvataggioNome.this, ElencoProgrammi.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("MEMO",memo);
                    startActivity(myIntent);
        });

        tvCanale = (TextView) findViewById(R.id.tvCanale);
        tvTipo = (TextView) findViewById(R.id.tvTipo);
        tvNome = (EditText) findViewById(R.id.tvNome);

        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        tipoimpulso = getIntent().getIntExtra("TIPOIMPULSO",0);
        // MODIFICA defaults to 0 when the extra is missing, which the save action treats as a new
        // program.
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        elenco_programmi_canale1 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // getCanale is zero-based and the label is one-based, e.g. channel 0 is shown as CANALE:
        // 1.
        tvCanale.setText("CANALE: "+ (programma.getCanale() + 1));

        int tipo_canale = 0;

        // Picks the channel type from the memo's clock settings for the program's channel; a
        // channel outside 0 to 7 leaves tipo_canale at 0.
        switch (programma.getCanale()) {
            case 0:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale1();
                break;
            case 1:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale2();
                break;
            case 2:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale3();
                break;
            case 3:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale4();
                break;
            case 4:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale5();
                break;
            case 5:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale6();
                break;
            case 6:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale7();
                break;
            case 7:
                tipo_canale = memo.getParametrizzazioneOrologio().getTipoCanale8();
                break;


        }

        // A type of 0 shows the orario label and any other value shows the astro label.
        if (tipo_canale == 0)
            tvTipo.setText(R.string.orario);
        else
            tvTipo.setText(R.string.astro);

        // A stored non-empty name is shown as is. Otherwise a default name is built from the
        // program description and the program-type description, joined by a space.
        if((programma.getNomeProgramma() != null) && (!Objects.equals(programma.getNomeProgramma(), "") )){
            tvNome.setText( programma.getNomeProgramma()  );
        }
        else {
            tvNome.setText(programma.getDescrizioneProgramma() +" "+programma.getDescrizioneTipoProgramma());
        }

        tvNome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });




    }

    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
}
