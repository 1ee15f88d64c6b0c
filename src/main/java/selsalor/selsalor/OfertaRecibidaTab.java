/*
 * Shows the offers other teams have made for the user's players, and lets the user accept or
 * reject each one. Once the view exists, it posts the team and community held in MainActivity's
 * static fields to oferta_recibida.php. It parses the JSON reply into Oferta objects and binds
 * them to list rows through a dictionary that maps fields to views. Tapping a row opens a dialog
 * whose two buttons post to rechazar_oferta.php or aceptar_oferta.php. Both then restart the host
 * activity, so the list is fetched again.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class OfertaRecibidaTab extends Fragment
{
    /**
     * Looked up in onViewCreated; it only receives an adapter when the server reply is not empty.
     */
    ListView lvOfertaRecibida;
    /**
     * Holds the parsed offers in the order the adapter shows them, so the click listener can map a
     * row position straight to its Oferta; stays null until a non-empty reply arrives.
     */
    ArrayList<Oferta> alOfertaRecibida;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment adds the returned view to
        // container itself; the list lookup and the request wait for onViewCreated, when the view
        // hierarchy exists.
        View rootView = inflater.inflate(R.layout.fragment_oferta_recibida, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        lvOfertaRecibida = (ListView) view.findViewById(R.id.lvOfertaRecibida);

        // The request body carries only the user's team and community, both read from
        // MainActivity's static fields, so those must be set before this tab is created.
        HashMap<String, String> hmOfertaRecibida = new HashMap<>();
        hmOfertaRecibida.put("txtEquipo", MainActivity.equipo);
        hmOfertaRecibida.put("txtComunidad", MainActivity.comunidad);
        PostResponseAsyncTask taskOfertaRecibida = new PostResponseAsyncTask(getActivity(), hmOfertaRecibida, "", new AsyncResponse() {
            @Override
            public void processFinish(String s)
            {
                // An empty reply leaves the list without an adapter, so the tab stays blank with
                // no message; any other reply is parsed as a JSON array of Oferta.
                if (!s.equals(""))
                {
                    alOfertaRecibida = new JsonConverter<Oferta>().toArrayList(s, Oferta.class);
                    // Each addStringField pairs a view id in layout_oferta_recibida with an
                    // extractor that FunDapter calls for every row to produce that view's text.
                    BindDictionary<Oferta> dict = new BindDictionary<>();
                    dict.addStringField(R.id.tvNombre, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            return oferta.nombre + " " + oferta.apellidos;
                        }
                    });
                    dict.addStringField(R.id.tvEquipoReal, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            return oferta.equipo_real;
                        }
                    });
                    dict.addStringField(R.id.tvValor, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            // The amount is shown as received with a euro sign appended, e.g.
                            // "500000" becomes "500000 €".
                            return oferta.valor + " €";
                        }
                    });
                    dict.addStringField(R.id.tvEquipo, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            return oferta.equipo;
                        }
                    });
                    dict.addStringField(R.id.tvComunidad, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            // The tvComunidad view receives the offer's fecha passed through
                            // changeDateFormat, not a community name.
                            MainActivity m = new MainActivity();
                            return m.changeDateFormat(oferta.fecha);
                        }
                    });
                    dict.addStringField(R.id.tvPuntos, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            // An empty puntos string shows as "0 p"; otherwise the value gets a
                            // suffix, e.g. "12" becomes "12 p".
                            return (oferta.puntos.equals("")) ? "0 p" : oferta.puntos + " p";
                        }
                    });
                    dict.addStringField(R.id.tvPortero, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            // Only the exact string "1" counts as a goalkeeper; "0", an empty
                            // string or any other value shows "Jugador".
                            return (oferta.portero.equals("1")) ? "Portero" : "Jugador";
                        }
                    });
                    dict.addStringField(R.id.tvPuja, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            return "Oferta: " + oferta.puja + " €";
                        }
                    });
                    // adding url string to ImageView
                    dict.addDynamicImageField(R.id.ivEscudo, new StringExtractor<Oferta>() {
                        @Override
                        public String getStringValue(Oferta oferta, int position)
                        {
                            return "http://" + getString(R.string.ip_server) + "/selsalor/escudo/" + oferta.escudo + ".png";
                        }
                    }, new DynamicImageLoader() {
                        @Override
                        public void loadImage(String url, ImageView img)
                        {
                            Picasso.with(getActivity()).load(url).into(img);
                        }
                    });

                    // The adapter is built on alOfertaRecibida itself, so a row position in the
                    // click listener below indexes the same Oferta that row displays.
                    FunDapter<Oferta> adapter = new FunDapter<Oferta>(
                            getActivity(), alOfertaRecibida, R.layout.layout_oferta_recibida, dict
                    );

                    lvOfertaRecibida.setAdapter(adapter);
                    // Registered only inside the non-empty branch, so a click can only happen once
                    // alOfertaRecibida has been filled.
                    lvOfertaRecibida.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                        {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.oferta_recibida));
                            // The message names the bidding team, the bid and the player, all read
                            // from the tapped offer by position.
                            builder.setMessage(alOfertaRecibida.get(position).equipo + " ofrece " + alOfertaRecibida.get(position).puja + " " +
                                "€ por " + alOfertaRecibida.get(position).nombre + " " + alOfertaRecibida.get(position).apellidos +
                                ". ¿Desea aceptar o rechazar la oferta?");
                            // The positive button carries the rechazar label and sends the
                            // rejection; the negative button below carries aceptar and sends the
                            // acceptance.
                            builder.setPositiveButton(getString(R.string.rechazar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    HashMap<String, String> hmRechazarOferta = new HashMap<String, String>();
                                    // A rejection identifies the offer only by the bidding team
                                    // (equipo) and the player's id.
                                    hmRechazarOferta.put("txtEquipo", alOfertaRecibida.get(position).equipo);
                                    hmRechazarOferta.put("txtJugador", alOfertaRecibida.get(position).id);
                                    PostResponseAsyncTask taskRechazarOferta = new PostResponseAsyncTask(getActivity(), hmRechazarOferta, "", new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s)
                                        {
                                            // The reply can arrive after the fragment has been
                                            // detached; without this check, getActivity() would
                                            // return null and the calls below would throw.
                                            if (!isAdded()) return;
                                            // A "0" reply shows the failure toast; "1" and any
                                            // other reply pass silently to the reload below.
                                            switch (s)
                                            {
                                                case "0":
                                                    Toast.makeText(OfertaRecibidaTab.this.getActivity(), R.string.no_rechazar, Toast.LENGTH_SHORT).show();
                                                    break;
                                                case "1":
                                                    break;
                                            }
                                            // Finishing the activity and starting its own intent
                                            // again rebuilds this tab, which repeats the
                                            // oferta_recibida.php request so the list reflects the
                                            // server's new state; this runs whatever the reply
                                            // was.
                                            getActivity().finish();
                                            startActivity(getActivity().getIntent());
                                        }
                                    });
                                    taskRechazarOferta.execute("http://" + getString(R.string.ip_server) + "/selsalor/rechazar_oferta.php");
                                }
                            });
                            builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    HashMap<String, String> hmAceptarOferta = new HashMap<String, String>();
                                    // Acceptance sends the user's own team, the bidding team, the
                                    // player id and the bid amount, so the request names both
                                    // sides of the transfer and its price.
                                    hmAceptarOferta.put("txtEquipoActual", MainActivity.equipo);
                                    hmAceptarOferta.put("txtEquipoFichado", alOfertaRecibida.get(position).equipo);
                                    hmAceptarOferta.put("txtJugador", alOfertaRecibida.get(position).id);
                                    hmAceptarOferta.put("txtOferta", alOfertaRecibida.get(position).puja);
                                    PostResponseAsyncTask taskAceptarOferta = new PostResponseAsyncTask(getActivity(), hmAceptarOferta, "", new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s)
                                        {
                                            // Same detachment guard as in the rejection callback,
                                            // needed before getActivity() is used.
                                            if (!isAdded()) return;
                                            switch (s)
                                            {
                                                case "0":
                                                    Toast.makeText(OfertaRecibidaTab.this.getActivity(), R.string.no_aceptar, Toast.LENGTH_SHORT).show();
                                                    break;
                                                case "1":
                                                    break;
                                            }
                                            // Same reload as after a rejection, run for every
                                            // reply, including "0".
                                            getActivity().finish();
                                            startActivity(getActivity().getIntent());
                                        }
                                    });
                                    taskAceptarOferta.execute("http://" + getString(R.string.ip_server) + "/selsalor/aceptar_oferta.php");
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }
        });
        // The request starts only after the whole callback chain is defined; nothing is shown in
        // the list until processFinish receives a non-empty reply.
        taskOfertaRecibida.execute("http://" + getString(R.string.ip_server) + "/selsalor/oferta_recibida.php");
    }
}
