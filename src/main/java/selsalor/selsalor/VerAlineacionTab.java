/*
 * Fragment tab that shows the team's saved lineup for a chosen round. When its view is created it
 * fetches the rounds and fills a spinner with one label per round, followed by a trailing
 * placeholder. Picking a real round sends the round number and MainActivity's static team in two
 * parallel requests. One fills the list with position, player, team and points, and the other
 * shows when the lineup was saved. Each callback returns early if the fragment has been detached,
 * because getString and the views need it attached.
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
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields are shared between the spinner listener and the request callbacks, so they hold state
 * across selections.
 */
public class VerAlineacionTab extends Fragment {
    Spinner sJornada;
    ListView lvAlineacion;
    TextView tvFecha;

    /**
     * alJornada is filled by the first request and read by spinner position, so the spinner labels
     * must keep the same order as this list.
     */
    ArrayList<Jornada> alJornada;
    ArrayList<Alineacion> alAlineacion;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ver_alineacion, container, false);
        // The views are bound here so that onViewCreated can use them right after.
        sJornada = (Spinner) rootView.findViewById(R.id.sJornada);
        lvAlineacion = (ListView) rootView.findViewById(R.id.lvAlineacion);
        tvFecha = (TextView) rootView.findViewById(R.id.tvFecha);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This constructor sends no POST parameters; the server returns every round.
        PostResponseAsyncTask taskJornadas = new PostResponseAsyncTask(this.getActivity(), "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                // The reply can arrive after the user has left the tab, and then getString or
                // getActivity would fail.
                if (!isAdded()) return;
                // On an empty reply the spinner keeps no adapter, and unlike the other requests no
                // toast is shown.
                if(!s.equals("")) {
                    alJornada = new JsonConverter<Jornada>().toArrayList(s, Jornada.class);
                    SpinnerAdapter adapterJornadas = new SpinnerAdapter(VerAlineacionTab.this.getActivity(), android.R.layout.simple_list_item_1);
                    String[] alJornadaTmp = new String[alJornada.size()];
                    MainActivity aux = new MainActivity();
                    for (int i = 0; i < alJornada.size(); i++) {
                        // A label reads, for example, "Jornada 3: " followed by the start date, "
                        // y " and the end date. Each date is cut to the first ten characters of
                        // changeDateFormat's output, so that output must be at least ten
                        // characters long or substring throws.
                        alJornadaTmp[i] = "Jornada " + alJornada.get(i).jornada + ": " + aux.changeDateFormat(alJornada.get(i).fecha_inicio).substring(0, 10) + " y " + aux.changeDateFormat(alJornada.get(i).fecha_fin).substring(0, 10);
                    }
                    adapterJornadas.addAll(alJornadaTmp);
                    // The placeholder is added after all rounds, so position i below size maps to
                    // alJornada.get(i) and the placeholder sits at index size.
                    adapterJornadas.add(getString(R.string.jornada));
                    sJornada.setAdapter(adapterJornadas);
                    sJornada.setSelection(adapterJornadas.getCount());
                }
            }
        });
        taskJornadas.execute("http://" + getString(R.string.ip_server) + "/selsalor/jornada.php");

        sJornada.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder is ignored by comparing labels; any real round clears
                // the list and fetches again.
                if(!sJornada.getSelectedItem().toString().equals(getString(R.string.jornada))) {
                    // Limpieza total del listview
                    lvAlineacion.setAdapter(null);

                    // The same map, holding round and team, is posted to both requests below.
                    HashMap<String, String> hmVerAlineacion = new HashMap<String, String>();
                    // position indexes alJornada directly, which holds because the placeholder
                    // comes after all the rounds.
                    hmVerAlineacion.put("txtJornada", alJornada.get(position).jornada);
                    hmVerAlineacion.put("txtEquipo", MainActivity.equipo);
                    PostResponseAsyncTask taskVerAlineacion = new PostResponseAsyncTask(VerAlineacionTab.this.getActivity(), hmVerAlineacion, "", new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            if (!isAdded()) return;
                            if(!s.equals("")) {
                                // "0" means no lineup was saved, and the list stays empty because
                                // it was cleared above.
                                if(!s.equals("0")) {
                                    alAlineacion = new JsonConverter<Alineacion>().toArrayList(s, Alineacion.class);
                                    BindDictionary<Alineacion> dict = new BindDictionary<>();

                                    dict.addStringField(R.id.tvPosicion, new StringExtractor<Alineacion>() {
                                        @Override
                                        public String getStringValue(Alineacion alineacion, int position) {
                                            return alineacion.posicion;
                                        }
                                    });

                                    dict.addStringField(R.id.tvJugador, new StringExtractor<Alineacion>() {
                                        @Override
                                        public String getStringValue(Alineacion alineacion, int position) {
                                            // The player column joins first name and surnames with
                                            // a single space.
                                            return alineacion.nombre + " " + alineacion.apellidos;
                                        }
                                    });

                                    dict.addStringField(R.id.tvEquipo, new StringExtractor<Alineacion>() {
                                        @Override
                                        public String getStringValue(Alineacion alineacion, int position) {
                                            return alineacion.equipo;
                                        }
                                    });

                                    dict.addStringField(R.id.tvPuntos, new StringExtractor<Alineacion>() {
                                        @Override
                                        public String getStringValue(Alineacion alineacion, int position) {
                                            // An empty points value shows "-"; otherwise "12" is
                                            // shown as "12 p".
                                            return alineacion.puntos.equals("") ? "-" : alineacion.puntos + " p";
                                        }
                                    });

                                    // FunDapter fills one layout_alineacion row per Alineacion,
                                    // using the four field bindings above.
                                    FunDapter<Alineacion> adapter = new FunDapter<>(VerAlineacionTab.this.getActivity(), alAlineacion, R.layout.layout_alineacion, dict);
                                    lvAlineacion.setAdapter(adapter);
                                }
                            } else {
                                Toast.makeText(VerAlineacionTab.this.getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    taskVerAlineacion.execute("http://" + getString(R.string.ip_server) + "/selsalor/ver_alineacion.php");

                    // This request runs alongside the lineup request, so the two replies can
                    // arrive in either order.
                    PostResponseAsyncTask taskFechaAlineacion = new PostResponseAsyncTask(VerAlineacionTab.this.getActivity(), hmVerAlineacion, "", new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            if (!isAdded()) return;
                            if(!s.equals("")) {
                                // "0" shows the no-lineup text. Any other non-empty reply is read
                                // as the save timestamp and reformatted with changeDateFormat.
                                if(!s.equals("0")) {
                                    MainActivity aux = new MainActivity();
                                    tvFecha.setText("Alineación guardada el " + aux.changeDateFormat(s));
                                } else {
                                    tvFecha.setText(getString(R.string.no_alineacion));
                                }
                            } else {
                                Toast.makeText(VerAlineacionTab.this.getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    taskFechaAlineacion.execute("http://" + getString(R.string.ip_server) + "/selsalor/fecha_alineacion.php");
                }
            }

            // Nothing needs clearing when the selection disappears.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


}
