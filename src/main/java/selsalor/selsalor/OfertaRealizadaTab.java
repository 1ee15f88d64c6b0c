/*
 * Lists the offers the user's team has made in its community and lets the user delete or change
 * one. onViewCreated posts the team and community to oferta_realizada.php, turns the JSON reply
 * into Oferta rows and binds them to the list. Tapping a row opens a dialog with a digits-only
 * amount field: its delete button calls eliminar_oferta.php and its modify button calls
 * modificar_oferta.php. After either reply, the host activity is finished and OfertaActivity is
 * started again on tab index 1, which loads the list from the server once more. Team and community
 * come from MainActivity's static fields.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class OfertaRealizadaTab extends Fragment{

    /**
     * Looked up in onViewCreated before the request is sent, so it is already set when the reply
     * arrives.
     */
    ListView lvOfertaRealizada;

    /**
     * Null until a reply with rows arrives. The row click handler and both dialog buttons index it
     * by the tapped position.
     */
    ArrayList<Oferta> alOfertaRealizada;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_oferta_realizada, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lvOfertaRealizada = (ListView)view.findViewById(R.id.lvOfertaRealizada);

        // The request is sent from onViewCreated, so it runs again whenever the fragment's view is
        // recreated.
        HashMap<String, String> hmOfertaRealizada = new HashMap<>();
        hmOfertaRealizada.put("txtEquipo", MainActivity.equipo);
        hmOfertaRealizada.put("txtComunidad", MainActivity.comunidad);
        PostResponseAsyncTask taskOfertaRealizada = new PostResponseAsyncTask(getActivity(), hmOfertaRealizada, "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                // The reply can arrive after the fragment has been detached, and getString throws
                // on a fragment that is not attached, so the callback stops here.
                if (!isAdded()) return;
                if (s.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                } else {
                    // A "0" reply leaves the list empty, with no adapter and no click handler.
                    if (s.equals("0")) {
                    } else {
                        alOfertaRealizada = new JsonConverter<Oferta>().toArrayList(s, Oferta.class);

                        BindDictionary<Oferta> dict = new BindDictionary<>();

                        dict.addStringField(R.id.tvNombre, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                return oferta.nombre + " " + oferta.apellidos;
                            }
                        });

                        dict.addStringField(R.id.tvEquipoReal, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                return oferta.equipo_real;
                            }
                        });

                        dict.addStringField(R.id.tvValor, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                return oferta.valor + " €";
                            }
                        });

                        dict.addStringField(R.id.tvEquipo, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                return oferta.equipo;
                            }
                        });

                        dict.addStringField(R.id.tvComunidad, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                // The view with id tvComunidad shows the offer's fecha after
                                // MainActivity.changeDateFormat reformats it on a new MainActivity
                                // instance.
                                MainActivity m = new MainActivity();
                                return m.changeDateFormat(oferta.fecha);
                            }
                        });

                        dict.addStringField(R.id.tvPuntos, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                // Empty puntos shows "0 p"; a value of "12" shows "12 p".
                                return oferta.puntos.equals("") ? "0 p" : oferta.puntos + " p";
                            }
                        });

                        dict.addStringField(R.id.tvPortero, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                // "1" reads as Portero, and any other text reads as Jugador.
                                return oferta.portero.equals("1") ? "Portero" : "Jugador";
                            }
                        });

                        dict.addStringField(R.id.tvPuja, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                // Shows the team's bid, so a puja of "500" is displayed as
                                // "Oferta: 500 €".
                                return "Oferta: " + oferta.puja + " €";
                            }
                        });

                        dict.addDynamicImageField(R.id.ivEscudo, new StringExtractor<Oferta>() {
                            @Override
                            public String getStringValue(Oferta oferta, int position) {
                                return "http://" + getString(R.string.ip_server) +  "/selsalor/escudo/" + oferta.escudo + ".png";
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView imageView) {
                                Picasso.with(getActivity()).load(url).into(imageView);
                            }
                        });
                        FunDapter<Oferta> adapter = new FunDapter<>(getActivity(), alOfertaRealizada, R.layout.layout_oferta_realizada, dict);
                        lvOfertaRealizada.setAdapter(adapter);

                        lvOfertaRealizada.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // position is final so the dialog's button handlers can still read it
                            // after this method has returned.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.oferta_realizada));
                                // With puja "500", the message starts "Has ofrecido 500€ por "
                                // followed by the player's nombre and apellidos.
                                builder.setMessage("Has ofrecido " + alOfertaRealizada.get(position).puja + "€" + " por " + alOfertaRealizada.get(position).nombre + " " + alOfertaRealizada.get(position).apellidos + ". ¿Quieres modificar o eliminar la oferta realizada?");

                                // Entry box for the new amount; only the modify button reads it.
                                final EditText etOferta = new EditText(getActivity());
                                etOferta.setPadding(30,30,30,30);

                                // LengthFilter caps the amount at nine characters, so the largest
                                // amount that fits is 999999999.
                                int maxLength = 9;
                                // Returning "" drops the whole inserted chunk if any character in
                                // it is not a digit, while null keeps the input as typed. Typing
                                // "7" is accepted; pasting "12a" inserts nothing.
                                InputFilter filter = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        for (int i = start; i < end; i++) {
                                            if (!Character.isDigit(source.charAt(i)))
                                                return "";
                                        }
                                        return null;
                                    }
                                };
                                // Both filters apply to every edit, so input must pass the length
                                // cap and the digit check together.
                                etOferta.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), filter});

                                builder.setView(etOferta);

                                // The positive button deletes the offer. It sends only the team
                                // and the player id and ignores the amount box.
                                builder.setPositiveButton(getString(R.string.eliminar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, String> hmEliminarOferta = new HashMap<>();
                                        hmEliminarOferta.put("txtEquipo", MainActivity.equipo);
                                        hmEliminarOferta.put("txtJugador", alOfertaRealizada.get(position).id);
                                        PostResponseAsyncTask taskModificarOferta = new PostResponseAsyncTask(getActivity(), hmEliminarOferta, "", new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                if (!isAdded()) return;
                                                // Every reply, including "" from a failed
                                                // connection, takes the same path: finish the host
                                                // activity and reopen OfertaActivity on tab 1 so the
                                                // offers reload.
                                                switch (s) {
                                                    case "1":
                                                    case "0":
                                                        default:
                                                        getActivity().finish();
                                                        Intent intent = new Intent(getActivity(), OfertaActivity.class);
                                                        intent.putExtra("tabIndex", 1);
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        });
                                        taskModificarOferta.execute("http://" + getString(R.string.ip_server) +  "/selsalor/eliminar_oferta.php");
                                    }
                                });

                                // The negative button sends the amount typed in the box as the new
                                // bid.
                                builder.setNegativeButton(getString(R.string.modificar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the exact texts "" and "0" are refused here. The
                                        // dialog still closes on the tap, so the user has to tap
                                        // the row again to retry.
                                        if (etOferta.getText().toString().equals("") || etOferta.getText().toString().equals("0")) {
                                            Toast.makeText(getActivity(), R.string.valor_correcto_oferta, Toast.LENGTH_SHORT).show();
                                        } else {
                                            HashMap<String, String> hmModificarOferta = new HashMap<>();
                                            hmModificarOferta.put("txtEquipo", MainActivity.equipo);
                                            hmModificarOferta.put("txtJugador", alOfertaRealizada.get(position).id);
                                            hmModificarOferta.put("txtOferta", etOferta.getText().toString());
                                            PostResponseAsyncTask taskModificarOferta = new PostResponseAsyncTask(getActivity(), hmModificarOferta, "", new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    if (!isAdded()) return;
                                                    // "0" means the server did not change the offer and
                                                    // shows no_modificar; "1" and any other reply show
                                                    // nothing. In every case the screen is rebuilt
                                                    // below.
                                                    switch (s) {
                                                        case "0":
                                                            Toast.makeText(getActivity(), R.string.no_modificar, Toast.LENGTH_SHORT).show();
                                                            break;

                                                        case "1":
                                                            default:
                                                            break;
                                                    }
                                                    // Finishing and restarting OfertaActivity on tab 1
                                                    // reloads the offers, so the list shows the amount
                                                    // now stored on the server.
                                                    getActivity().finish();
                                                    Intent intent = new Intent(getActivity(), OfertaActivity.class);
                                                    intent.putExtra("tabIndex", 1);
                                                    startActivity(intent);
                                                }
                                            });
                                            taskModificarOferta.execute("http://" + getString(R.string.ip_server) +  "/selsalor/modificar_oferta.php");
                                        }
                                    }
                                });

                                // Nothing is sent until one of the two buttons is tapped; closing
                                // the dialog any other way leaves the offer unchanged.
                                builder.show();
                            }
                        });
                    }
                }
            }
        });
        // The list stays empty until processFinish handles the reply.
        taskOfertaRealizada.execute("http://" + getString(R.string.ip_server) +  "/selsalor/oferta_realizada.php");
    }
}
