/*
 * Fragment tab showing the standings for one scored jornada, chosen from a spinner. It first
 * fetches the scored jornadas and fills the spinner with their labels plus a trailing placeholder.
 * Selecting a real jornada clears the list and posts both the current team and that jornada's id
 * to the per-jornada standings script. The reply is bound as ranked rows, the same way as in the
 * overall tab. Every callback returns early once the fragment is detached.
 */
package selsalor.selsalor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ClasificacionJornadaTab extends Fragment{

    Spinner sJornada;
    ListView lvClasificacionJornada;
    ArrayList<Clasificacion> alClasificacion;
    /**
     * Stays null until the jornadas reply is parsed. The selection listener indexes it by
     * position, and the spinner only gets items after this assignment.
     */
    ArrayList<Jornada> alJornada = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clasificacion_jornada, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        //Obtener las jornadas puntuadas para el spinner
        AsyncResponse responseJornadas = new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // Guards the getActivity and getString calls below against a reply that arrives
                // after the fragment is detached.
                if (!isAdded()) return;

                // Only a non-empty reply other than "0" fills the spinner. An empty reply is
                // skipped without a toast here, unlike the standings request.
                if(!output.equals("")) {
                    if (!output.equals("0")) {
                        //Obtener el arrayList de las jornadas y rellenar el spinnerAdapter
                        alJornada = new JsonConverter<Jornada>().toArrayList(output, Jornada.class);

                        // Looked up from the view captured by onViewCreated, which is why that
                        // parameter is final.
                        sJornada = (Spinner)view.findViewById(R.id.sJornada);
                        SpinnerAdapter adapterJornadas = new SpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1);
                        String[] alJornadaTmp = new String[alJornada.size()];
                        // An instance is created only to reach changeDateFormat; each label keeps
                        // the first ten characters of the formatted start and end dates.
                        MainActivity aux = new MainActivity();
                        for (int i = 0; i < alJornada.size(); i++)
                            alJornadaTmp[i] = "Jornada " + alJornada.get(i).jornada + ": " + aux.changeDateFormat(alJornada.get(i).fecha_inicio).substring(0, 10) + " y " + aux.changeDateFormat(alJornada.get(i).fecha_fin).substring(0, 10);
                        adapterJornadas.addAll(alJornadaTmp);
                        // Added after all the jornada labels so that spinner positions below
                        // alJornada.size() line up with alJornada indices.
                        adapterJornadas.add(getString(R.string.jornada));
                        sJornada.setAdapter(adapterJornadas);
                        // The index comes from SpinnerAdapter.getCount; the placeholder added last
                        // is the entry the listener ignores.
                        sJornada.setSelection(adapterJornadas.getCount());
                    }
                }
            }
        };
        // Requests the scored jornadas with no post parameters. The spinner is filled
        // asynchronously, after the listener below is attached.
        PostResponseAsyncTask taskJornadas = new PostResponseAsyncTask(getActivity(), "", responseJornadas);
        taskJornadas.execute("http://" + getString(R.string.ip_server) + "/selsalor/jornadas_puntuadas.php");

        sJornada = (Spinner)view.findViewById(R.id.sJornada);
        lvClasificacionJornada = (ListView)view.findViewById(R.id.lvClasificacionJornada);

        // Registered right away; the spinner has no items until the jornadas callback sets its
        // adapter.
        sJornada.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Skips the placeholder, whose position equals alJornada.size() and has no
                // matching jornada, before alJornada.get(position) runs.
                if(!sJornada.getSelectedItem().toString().equals(getString(R.string.jornada))) {

                    // Removes the previous jornada's rows so they are not shown while the request
                    // runs, or after an empty or "0" reply.
                    lvClasificacionJornada.setAdapter(null);

                    //Obtener los equipos de la clasificación perteneciente a la jornada seleccionada
                    AsyncResponse responseClasificacion = new AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            // Same detach guard as the jornadas callback, since this reply can
                            // also outlive the fragment.
                            if (!isAdded()) return;

                            // An empty reply shows the no-connection toast. "0" leaves the list
                            // cleared. Other replies are parsed as a JSON array.
                            if(!output.equals("")) {
                                if (!output.equals("0")) {
                                    //Obtener el arrayList con la clasificación de la jornada y rellenar el ListView
                                    alClasificacion = new JsonConverter<Clasificacion>().toArrayList(output, Clasificacion.class);

                                    BindDictionary<Clasificacion> dict = new BindDictionary<Clasificacion>();

                                    //Añadir los campos
                                    dict.addStringField(R.id.tvPosicion, new StringExtractor<Clasificacion>() {
                                        @Override
                                        public String getStringValue(Clasificacion clasificacion, int position) {
                                            // Rank comes from the row index, so the server's order
                                            // sets it: index 0 shows "1".
                                            return String.valueOf(position + 1);
                                        }
                                    });
                                    dict.addStringField(R.id.tvEquipo, new StringExtractor<Clasificacion>() {
                                        @Override
                                        public String getStringValue(Clasificacion clasificacion, int position) {
                                            return clasificacion.equipo;
                                        }
                                    });
                                    dict.addStringField(R.id.tvPuntos, new StringExtractor<Clasificacion>() {
                                        @Override
                                        public String getStringValue(Clasificacion clasificacion, int position) {
                                            // An empty points value shows as "0 p"; a value such
                                            // as "7" shows as "7 p".
                                            return clasificacion.puntos.equals("") ? "0 p" : clasificacion.puntos + " p";
                                        }
                                    });
                                    dict.addStringField(R.id.tvUsuario, new StringExtractor<Clasificacion>() {
                                        @Override
                                        public String getStringValue(Clasificacion clasificacion, int position) {
                                            return clasificacion.usuario;
                                        }
                                    });

                                    //Rellenar el ListView
                                    FunDapter<Clasificacion> adapter = new FunDapter<Clasificacion>(getActivity(), alClasificacion, R.layout.layout_clasificacion, dict);
                                    lvClasificacionJornada.setAdapter(adapter);

                                }
                            }
                            else
                                Toast.makeText(getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();

                        }
                    };

                    // The script needs both the team, read from MainActivity's static field, and
                    // the jornada id.
                    HashMap<String, String> hmClasificacion = new HashMap<>();
                    hmClasificacion.put("txtEquipo", MainActivity.equipo);
                    // Position indexes alJornada directly because the labels were added in list
                    // order ahead of the placeholder.
                    hmClasificacion.put("txtJornada", alJornada.get(position).jornada);
                    // Posts to clasificacion_jornada.php; the callback above binds the reply to
                    // lvClasificacionJornada.
                    PostResponseAsyncTask taskClasificacion = new PostResponseAsyncTask(getActivity(), hmClasificacion, "", responseClasificacion);
                    taskClasificacion.execute("http://" + getString(R.string.ip_server) + "/selsalor/clasificacion_jornada.php");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

}
