/*
 * Fragment tab showing the overall standings for the league of the current team. Once the view
 * exists, it posts MainActivity's static team value to the standings script. It parses the JSON
 * reply into Clasificacion rows and binds them to the ListView through FunDapter. Each row shows
 * its rank, team, points and user. The callback exits if the fragment is no longer attached, since
 * it needs the activity and resources.
 */
package selsalor.selsalor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ClasificacionGeneralTab extends Fragment {

    ListView lvClasificacion;
    /**
     * Assigned in the reply callback and read by the FunDapter bound in that same callback.
     */
    ArrayList<Clasificacion> alClasificacion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clasificacion_general, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        lvClasificacion = (ListView)view.findViewById(R.id.lvClasificacion);

        HashMap<String, String> hmClasificacion = new HashMap<>();
        // The server selects the standings from this team value, read from MainActivity's static
        // field when the view is created.
        hmClasificacion.put("txtEquipo", MainActivity.equipo);

        AsyncResponse responseClasificacion = new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // Replies can arrive after the fragment is detached; getString and getActivity
                // need it attached, so the callback stops here instead.
                if (!isAdded()) return;

                // An empty reply shows the no-connection toast. "0" leaves the list empty. Any
                // other reply is parsed as a JSON array.
                if(!output.equals("")) {
                    if (!output.equals("0")) {
                        //Obtener el arrayList con la clasificación y linkearlo con la listView
                        alClasificacion = new JsonConverter<Clasificacion>().toArrayList(output, Clasificacion.class);

                        BindDictionary<Clasificacion> dict = new BindDictionary<Clasificacion>();

                        //Añadir los campos
                        dict.addStringField(R.id.tvPosicion, new StringExtractor<Clasificacion>() {
                            @Override
                            public String getStringValue(Clasificacion clasificacion, int position) {
                                // Rank is the row's index plus one, so the server's order is the
                                // ranking: the first row shows "1" and the fourth shows "4".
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
                                // An empty points value shows as "0 p"; otherwise " p" is
                                // appended, e.g. "15" becomes "15 p".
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
                        // Each row inflates layout_clasificacion, the same row layout the
                        // per-jornada tab uses.
                        lvClasificacion.setAdapter(adapter);

                    }
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
            }
        };
        // Posts the team parameter to clasificacion.php; the reply is handled by the callback
        // above.
        PostResponseAsyncTask taskClasificacion = new PostResponseAsyncTask(getActivity(), hmClasificacion, "", responseClasificacion);
        taskClasificacion.execute("http://" + getString(R.string.ip_server) + "/selsalor/clasificacion.php");

    }

}
