/*
 * Lets the user pick a goalkeeper and ten field players for the team in MainActivity.equipo and
 * submit that lineup for the current round. Once the view exists, two asynchronous POSTs run. One
 * loads the current round into jornada, hay_jornada and the header text. The other loads the squad
 * and splits it into goalkeeper and field-player option arrays, each with a "No alinear" entry at
 * index 0. Tapping a slot image opens a list dialog over those arrays and writes the chosen player
 * id into a fixed index of alineados. Saving needs a confirmed round and no repeated ids, then
 * rechecks the round with the server and, only on its go-ahead, posts all eleven ids.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as the click listener for every slot image and the save button, so a single onClick
 * dispatches on the view id.
 */
public class GuardarAlineacionTab extends Fragment implements View.OnClickListener{

    /**
     * One image per lineup slot; the matching TextView below shows the chosen player's first name,
     * or nothing when the slot is empty.
     */
    ImageView ivPortero, ivJugador1, ivJugador2, ivJugador3, ivJugador4, ivJugador5, ivJugador6, ivJugador7, ivJugador8,
            ivJugador9, ivJugador10;

    TextView tvPortero, tvJugador1, tvJugador2, tvJugador3, tvJugador4, tvJugador5, tvJugador6, tvJugador7, tvJugador8,
            tvJugador9, tvJugador10,tvJornada;
    FloatingActionButton fabGuardarAlineacion;
    /**
     * The option arrays are filled by the squad callback and stay null until it succeeds. Index 0
     * of each holds the "No alinear" label with an empty id and name, so dialog position p maps
     * straight to idX[p] and nombreX[p]. alineados holds the 11 ids that are sent on save.
     */
    String[] porteros,jugadores,nombrePorteros,nombreJugadores,idPorteros,idJugadores,alineados;
    String jornada;
    ArrayList<Jornada> alJornada;
    ArrayList<Plantilla> alPlantilla;
    /**
     * Boxed rather than primitive so it can stay null while the round request is still pending;
     * the save handler tells null apart from false by testing only for TRUE.
     */
    Boolean hay_jornada;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_guardar_alineacion, container, false);

        // Each lookup must succeed because the listeners below are set without null checks, so
        // every id has to exist in fragment_guardar_alineacion.
        ivPortero=(ImageView)rootView.findViewById(R.id.ivPortero);
        ivJugador1=(ImageView)rootView.findViewById(R.id.ivJugador1);
        ivJugador2=(ImageView)rootView.findViewById(R.id.ivJugador2);
        ivJugador3=(ImageView)rootView.findViewById(R.id.ivJugador3);
        ivJugador4=(ImageView)rootView.findViewById(R.id.ivJugador4);
        ivJugador5=(ImageView)rootView.findViewById(R.id.ivJugador5);
        ivJugador6=(ImageView)rootView.findViewById(R.id.ivJugador6);
        ivJugador7=(ImageView)rootView.findViewById(R.id.ivJugador7);
        ivJugador8=(ImageView)rootView.findViewById(R.id.ivJugador8);
        ivJugador9=(ImageView)rootView.findViewById(R.id.ivJugador9);
        ivJugador10=(ImageView)rootView.findViewById(R.id.ivJugador10);

        tvPortero=(TextView)rootView.findViewById(R.id.tvPortero);
        tvJugador1=(TextView)rootView.findViewById(R.id.tvJugador1);
        tvJugador2=(TextView)rootView.findViewById(R.id.tvJugador2);
        tvJugador3=(TextView)rootView.findViewById(R.id.tvJugador3);
        tvJugador4=(TextView)rootView.findViewById(R.id.tvJugador4);
        tvJugador5=(TextView)rootView.findViewById(R.id.tvJugador5);
        tvJugador6=(TextView)rootView.findViewById(R.id.tvJugador6);
        tvJugador7=(TextView)rootView.findViewById(R.id.tvJugador7);
        tvJugador8=(TextView)rootView.findViewById(R.id.tvJugador8);
        tvJugador9=(TextView)rootView.findViewById(R.id.tvJugador9);
        tvJugador10=(TextView)rootView.findViewById(R.id.tvJugador10);
        tvJornada=(TextView) rootView.findViewById(R.id.tvJornada);

        fabGuardarAlineacion=(FloatingActionButton) rootView.findViewById(R.id.fabGuardarAlineacion);





        // All slots share this fragment as listener; the slot is told apart only by view id in
        // onClick.
        ivPortero.setOnClickListener(this);
        ivJugador1.setOnClickListener(this);
        ivJugador2.setOnClickListener(this);
        ivJugador3.setOnClickListener(this);
        ivJugador4.setOnClickListener(this);
        ivJugador5.setOnClickListener(this);
        ivJugador6.setOnClickListener(this);
        ivJugador7.setOnClickListener(this);
        ivJugador8.setOnClickListener(this);
        ivJugador9.setOnClickListener(this);
        ivJugador10.setOnClickListener(this);
        fabGuardarAlineacion.setOnClickListener(this);

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {//Tras crear vista


        //Coger la jornada actual
        HashMap<String,String> hmJornada = new HashMap();
        // Posted with an empty round value, which this code relies on to get the current round
        // rather than check a given one.
        hmJornada.put("txtJornada","");
        PostResponseAsyncTask taskJornada = new PostResponseAsyncTask(getActivity(),hmJornada,"",new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                // The reply can arrive after the fragment is detached; getString and getActivity
                // need an attached fragment, so the callback stops early instead.
                if (!isAdded()) return;
                // The code treats an empty reply as a failed connection and "0" as no open round;
                // any other reply is parsed as a JSON list of rounds.
                if (s.equals("")){
                    Toast.makeText(getActivity(),getString(R.string.sin_conexion),Toast.LENGTH_LONG).show();
                    hay_jornada=false;
                }
                else{
                    if (!s.equals("0")){
                        alJornada=new JsonConverter<Jornada>().toArrayList(s,Jornada.class);
                        // Only the first round in the list is used; its number is kept in jornada
                        // and sent again when the lineup is saved.
                        jornada=alJornada.get(0).jornada;
                        hay_jornada=true;
                        MainActivity aux=new MainActivity();
                        // Builds "JORNADA n: start y end", where each date is run through
                        // MainActivity.changeDateFormat and cut to its first 10 characters.
                        tvJornada.setText("JORNADA "+jornada+": "+aux.changeDateFormat(alJornada.get(0).fecha_inicio).substring(0,10)+" y "+aux.changeDateFormat(alJornada.get(0).fecha_fin).substring(0,10));
                    }
                    else {
                        hay_jornada=false;
                        tvJornada.setText((getString(R.string.no_jornadas)));

                    }

                }
            }
        });
        // The two requests run in parallel and their callbacks may finish in either order; neither
        // depends on the other's fields.
        taskJornada.execute("http://"+getString(R.string.ip_server)+"/selsalor/jornada_actual.php");




        //Inicialización de la lista de alineados
        alineados = new String[11];
        // Every slot starts as an empty string, not null. jugadoresDuplicados skips empty entries
        // and calls equals on each element, and the save request sends empty strings for unfilled
        // slots.
        for (int i=0;i<alineados.length;i++){

            alineados[i]="";

        }


        //Coger la plantilla
        HashMap<String,String> hmPlantilla = new HashMap();
        // The squad is requested for the team held in the static MainActivity.equipo, which must
        // be set before this fragment is shown.
        hmPlantilla.put("txtEquipo",MainActivity.equipo);
        PostResponseAsyncTask taskPlantilla = new PostResponseAsyncTask(getActivity(),hmPlantilla,"",new AsyncResponse() {
            @Override
            public void processFinish(String s) {

                // On an empty reply or "0" nothing is assigned, so the option arrays stay null.
                if (!s.equals("")){
                    if (!s.equals("0")){

                        alPlantilla=new JsonConverter<Plantilla>().toArrayList(s,Plantilla.class);

                        //Rellenar Arrays con datos de la plantilla para los dialogos
                        //Separación de jugadores en portero y de campo
                        int nPorteros=0;
                        int nJugadores=0;

                        if (alPlantilla!=null){
                            for (int i=0; i<alPlantilla.size();i++){
                                if (alPlantilla.get(i).portero.equals("1")){
                                    nPorteros++;
                                }
                                else nJugadores++;
                            }
                        }


                        // Each array gets one extra cell for the "No alinear" entry. For example,
                        // a squad of 2 goalkeepers and 9 field players gives porteros length 3 and
                        // jugadores length 10.
                        porteros=new String[nPorteros+1];
                        idPorteros=new String[nPorteros+1];
                        nombrePorteros=new String[nPorteros+1];
                        jugadores=new String[nJugadores+1];
                        idJugadores=new String[nJugadores+1];
                        nombreJugadores=new String[nJugadores+1];
                        //Relleno de los arrays con los datos correspondientes
                        jugadores[0]="No alinear";
                        porteros[0]="No alinear";
                        idJugadores[0]="";idPorteros[0]="";nombrePorteros[0]="";nombreJugadores[0]="";
                        // auxP and auxJ count entries written so far in each group; writing at
                        // aux+1 keeps index 0 free for the "No alinear" entry.
                        int auxP=0,auxJ=0;
                        if (alPlantilla!=null){
                            for (int i=0; i<alPlantilla.size();i++){
                                String puntos;
                                // A blank points value is shown as "0", so the label never reads
                                // ": p".
                                if (alPlantilla.get(i).puntos.equals("")){
                                    puntos="0";
                                } else{
                                     puntos=alPlantilla.get(i).puntos;
                                }
                                if (alPlantilla.get(i).portero.equals("1")){
                                    // The dialog label has the form "· Nombre Apellidos: 12p"
                                    // followed by a new line and the player's club in brackets;
                                    // the id and first name go into the parallel arrays at the
                                    // same index.
                                    porteros[auxP+1]= "\u00B7 "+alPlantilla.get(i).nombre+" "+alPlantilla.get(i).apellidos+": "+puntos+"p\n"+"  ("+alPlantilla.get(i).equipo+")";
                                    idPorteros[auxP+1]=alPlantilla.get(i).id;
                                    nombrePorteros[auxP+1]=alPlantilla.get(i).nombre;
                                    auxP++;
                                }
                                else {
                                    jugadores[auxJ+1]= "\u00B7 "+alPlantilla.get(i).nombre+" "+alPlantilla.get(i).apellidos+": "+puntos+"p\n"+"  ("+alPlantilla.get(i).equipo+")";
                                    idJugadores[auxJ+1]=alPlantilla.get(i).id;
                                    nombreJugadores[auxJ+1]=alPlantilla.get(i).nombre;
                                    auxJ++;
                                }

                            }
                        }

                    }


                }
            }
        });
        taskPlantilla.execute("http://"+getString(R.string.ip_server)+"/selsalor/plantilla.php");

    }




    /**
     * Returns true when any non-empty value occurs at two positions. Empty strings mark unfilled
     * slots and never count as repeats, so {"", "", "7"} gives false and {"3", "", "3"} gives
     * true. Every element must be non-null because equals is called on it.
     */
    public boolean jugadoresDuplicados(String[] jugadores){

        boolean duplicados =false;

        // Both loops also stop on !duplicados, so the scan ends at the first repeat found. Each
        // pair is compared once by starting j after i.
        for (int i=0;i<jugadores.length && !duplicados;i++){
            if (!jugadores[i].equals("")){

                for (int j=i+1;j<jugadores.length && !duplicados;j++){

                    if (jugadores[i].equals(jugadores[j])){

                        duplicados=true;

                    }
                }
            }
        }

        return duplicados;

    }




    @Override
    public void onClick(View v) {
        // A new builder is made for each tap, so each dialog gets its own item list and callback.
        android.support.v7.app.AlertDialog.Builder b= new android.support.v7.app.AlertDialog.Builder(getActivity());
        switch (v.getId()){
            case R.id.ivPortero:
                // The dialog lists the current porteros array. Position 0 clears the label and
                // stores the empty id, which removes the goalkeeper from the lineup.
                b.setItems(porteros, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvPortero.setText("");
                        } else tvPortero.setText(nombrePorteros[posicion]);
                        // Storing idPorteros[posicion] for position 0 too writes "" back into the
                        // slot, which keeps the empty-slot convention used by the duplicate check
                        // and the save request.
                        alineados[0]=idPorteros[posicion];
                    }
                });
                b.show();
                break;

            case R.id.ivJugador1:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador1.setText("");
                        } else tvJugador1.setText(nombreJugadores[posicion]);
                        // The alineados index for each field slot does not follow the image
                        // number. Here slot 1 writes index 2, and the save request sends index k
                        // as txtJugadork, so this slot is submitted as txtJugador2.
                        alineados[2]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador2:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador2.setText("");

                        } else tvJugador2.setText(nombreJugadores[posicion]);
                        // Slot 2 writes index 4, which is submitted as txtJugador4.
                        alineados[4]=idJugadores[posicion];
                    }
                });
                b.show();

                break;
            case R.id.ivJugador3:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador3.setText("");
                        } else tvJugador3.setText(nombreJugadores[posicion]);
                        alineados[3]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador4:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador4.setText("");
                        } else tvJugador4.setText(nombreJugadores[posicion]);
                        // Slot 4 writes index 1, submitted as txtJugador1.
                        alineados[1]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador5:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador5.setText("");
                        } else tvJugador5.setText(nombreJugadores[posicion]);
                        // Slot 5 writes index 10, the last cell, submitted as txtJugador10.
                        alineados[10]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador6:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador6.setText("");
                        } else tvJugador6.setText(nombreJugadores[posicion]);
                        alineados[5]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador7:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador7.setText("");
                        } else tvJugador7.setText(nombreJugadores[posicion]);
                        alineados[7]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador8:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador8.setText("");
                        } else tvJugador8.setText(nombreJugadores[posicion]);
                        alineados[6]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador9:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador9.setText("");
                        } else tvJugador9.setText(nombreJugadores[posicion]);
                        alineados[8]=idJugadores[posicion];
                    }
                });
                b.show();
                break;
            case R.id.ivJugador10:
                b.setItems(jugadores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int posicion) {
                        dialogInterface.dismiss();
                        if (posicion==0){
                            tvJugador10.setText("");
                        } else tvJugador10.setText(nombreJugadores[posicion]);
                        alineados[9]=idJugadores[posicion];
                    }
                });
                b.show();
                break;

            // Saving is checked in order: first a confirmed round, then no repeated ids, then the
            // server's own check of the round. Only when all three pass is the lineup posted.
            case R.id.fabGuardarAlineacion:

                // hay_jornada sigue a null mientras no responde el servidor
                if (Boolean.TRUE.equals(hay_jornada)){

                // Comprobación de alineacion: no jugadores repetidos
                if (jugadoresDuplicados(alineados)==false){

                    //Coger la jornada actual
                    HashMap<String,String> hmJornada = new HashMap();
                    // The round is posted again, this time with the stored number, so the server
                    // can say whether lineups are still accepted for it.
                    hmJornada.put("txtJornada",jornada);
                    PostResponseAsyncTask taskJornada = new PostResponseAsyncTask(getActivity(),hmJornada,"",new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            if (!isAdded()) return;
                            // "" means no connection, "2" means lineups are closed, and "1" means
                            // go ahead. Any other reply matches no case and does nothing.
                            switch (s){
                                case "":
                                    Toast.makeText(getActivity(),getString(R.string.sin_conexion),Toast.LENGTH_LONG).show();
                                    break;
                                case "2":
                                    Toast.makeText(getActivity(),getString(R.string.no_alinear),Toast.LENGTH_LONG).show();
                                    break;

                                case "1":
                                    HashMap<String,String> hmAlineacion= new HashMap();
                                    hmAlineacion.put("txtJornada",jornada);
                                    hmAlineacion.put("txtEquipo",MainActivity.equipo);
                                    // All 11 cells are sent, empty ones as empty strings. The
                                    // field names follow the alineados index, not the slot images.
                                    hmAlineacion.put("txtPortero",alineados[0]);
                                    hmAlineacion.put("txtJugador1",alineados[1]);
                                    hmAlineacion.put("txtJugador2",alineados[2]);
                                    hmAlineacion.put("txtJugador3",alineados[3]);
                                    hmAlineacion.put("txtJugador4",alineados[4]);
                                    hmAlineacion.put("txtJugador5",alineados[5]);
                                    hmAlineacion.put("txtJugador6",alineados[6]);
                                    hmAlineacion.put("txtJugador7",alineados[7]);
                                    hmAlineacion.put("txtJugador8",alineados[8]);
                                    hmAlineacion.put("txtJugador9",alineados[9]);
                                    hmAlineacion.put("txtJugador10",alineados[10]);
                                    PostResponseAsyncTask taskAlineacion = new PostResponseAsyncTask(getActivity(),hmAlineacion,"",new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            // Any non-empty reply is reported as a successful
                                            // save; the body of the reply is not inspected.
                                            if (!isAdded()) return;
                                            switch (s) {
                                                case "":
                                                    Toast.makeText(getActivity(),getString(R.string.sin_conexion),Toast.LENGTH_LONG).show();
                                                    break;
                                                default:
                                                    Toast.makeText(getActivity(),getString(R.string.alineacion_correcta),Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                                    // The lineup request starts only from inside the round check's
                                    // callback, so it is never sent before the server has answered
                                    // "1".
                                    taskAlineacion.execute("http://"+getString(R.string.ip_server)+"/selsalor/guardar_alineacion.php");


                            }

                        }
                    });
                    taskJornada.execute("http://"+getString(R.string.ip_server)+"/selsalor/jornada_actual.php");


                }
                else {Toast.makeText(getActivity(), getString(R.string.jugadores_repetidos), Toast.LENGTH_LONG).show();}

            }
            else {Toast.makeText(getActivity(), getString(R.string.no_jornadas2), Toast.LENGTH_LONG).show();}
                // This break ends the save case whichever branch above ran, including the two
                // toast-only branches.
                break;

            default:         break;

        }

    }


}
