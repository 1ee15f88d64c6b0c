/*
 * Shows one squad player's sheet and lets the user put them on the market, take them off it, or
 * dismiss them for three quarters of their value. onCreate reads the Plantilla object and team id
 * from the launching Intent, fills the text views, and posts the player id to fetch a shirt name
 * that Picasso turns into an image URL. onClick builds one map of team and player id and picks the
 * server script from the button's current label. Each reply of "1" reopens PlantillaActivity; any
 * other reply shows the no-connection toast.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class JugadorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Player passed in under the "jugador" extra; its String fields drive every label and request
     * below.
     */
    Plantilla jugadorSeleccionado;
    Button bVender, bDespedir;
    /**
     * Team id from the "equipo" extra, sent as txtEquipo with each market or dismissal request.
     */
    String equipo;
    /**
     * Raw map rebuilt on every click and read later by the dismissal dialog's callback, so it
     * holds the ids of the most recent click.
     */
    HashMap hmTransferible;
    TextView tvNombre, tvPortero, tvEquipo, tvValor, tvPuntos;
    ImageView ivCamiseta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jugador);

        setTitle( getString(R.string.ficha_jugador)  );

        // Instancio la ActionBar para establecer HOME como flecha atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Recibo el Jugador pulsado y el id_equipo
        Intent intent= getIntent();
        this.jugadorSeleccionado = (Plantilla) intent.getSerializableExtra("jugador");
        // getExtras() must be non-null here; a launch without extras throws before anything is
        // shown.
        this.equipo = (String) getIntent().getExtras().get("equipo");

        // Instancio botones y asigno propiedades visuales en función del jugador
        bVender = (Button) findViewById(R.id.bVender);
        bDespedir = (Button) findViewById(R.id.bDespedir);

        // transferible "0" means not listed, so the button offers listing in green; any other
        // value offers removal in red. The label set here is compared again in onClick to choose
        // the endpoint, so both places must use the same string resources.
        if( jugadorSeleccionado.transferible.equals("0") ){
            bVender.setText( getString(R.string.poner_venta) );
            bVender.setBackgroundColor(ContextCompat.getColor(this, R.color.verde));
        } else {
            bVender.setText( getString(R.string.quitar_mercado) );
            bVender.setBackgroundColor(ContextCompat.getColor(this, R.color.rojo));
        }

        bVender.setOnClickListener(this);
        bDespedir.setOnClickListener(this);

        // Instancio TextViews y ImageView
        this.tvNombre = (TextView) findViewById(R.id.tvNombre);
        this.tvPortero = (TextView) findViewById(R.id.tvPortero);
        this.tvEquipo = (TextView) findViewById(R.id.tvEquipo);
        this.tvValor = (TextView) findViewById(R.id.tvValor);
        this.tvPuntos = (TextView) findViewById(R.id.tvPuntos);
        this.ivCamiseta = (ImageView) findViewById(R.id.ivCamiseta);

        // Establezco datos en función del Jugador
        tvNombre.setText( jugadorSeleccionado.nombre + " " + jugadorSeleccionado.apellidos );

        // Only the exact string "1" marks a goalkeeper; any other value, including empty, shows
        // the outfield label.
        if( jugadorSeleccionado.portero.equals("1") ){
            tvPortero.setText("Portero");
        } else {
            tvPortero.setText("Jugador");
        }

        tvEquipo.setText( jugadorSeleccionado.equipo );
        tvValor.setText(  jugadorSeleccionado.valor + " €" );

        // An empty points string is shown as zero rather than a bare " p".
        if( jugadorSeleccionado.puntos.equals("") ){
            tvPuntos.setText("0 p");
        } else {
            tvPuntos.setText( jugadorSeleccionado.puntos + " p");
        }

        // Filtro el HashMap por el Jugador deseado
        HashMap<String, String> hmJugador = new HashMap<String, String>();
        // Only the player id is sent for the shirt lookup; the team is not needed.
        hmJugador.put("txtJugador", this.jugadorSeleccionado.id );

        // Instancio PostTask
        PostResponseAsyncTask taskCamiseta = new PostResponseAsyncTask(this, hmJugador, "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {

                // A non-empty reply is taken as the shirt file name without extension; an empty
                // reply is treated as a failed connection and the image stays blank.
                if( !s.equals("") ){

                    // The image URL uses the same server address resource as the scripts, so a
                    // reply "x" loads /selsalor/camiseta/x.png from that server.
                    String ruta = "http://" + getString(R.string.ip_server) + "/selsalor/camiseta/" + s + ".png";

                    Picasso.with(JugadorActivity.this).load( ruta ).into(ivCamiseta);

                } else {
                    // Mensaje de error de conexión
                    Toast.makeText(JugadorActivity.this, getString(R.string.sin_conexion),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        taskCamiseta.execute( "http://" + getString(R.string.ip_server) + "/selsalor/camiseta_jugador.php" );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Gestiono el botón atrás de la ActionBar
        switch (item.getItemId()) {
            // Home starts a new PlantillaActivity, and since there is no return here the
            // superclass handler still runs afterwards.
            case android.R.id.home:

                // Te llevo a la pantalla Plantilla con el HOME
                Intent intent = new Intent(this, PlantillaActivity.class);
                startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving back empty keeps the user on this screen; it is left only through Home or a
     * successful request.
     */
    @Override
    public void onBackPressed(){
        // Sin acción, deshabilito el botón ATRAS
    }

    @Override
    public void onClick(View v) {

        // Establezco el HashMap
        hmTransferible = new HashMap();
        // The map is recreated on each click so values from an earlier click never linger; the
        // same map serves listing, unlisting and dismissal.
        hmTransferible.put("txtEquipo", this.equipo);
        hmTransferible.put("txtJugador", this.jugadorSeleccionado.id);


        switch (v.getId()) {

            // The button's visible text, not the player's transferible field, decides between
            // listing and unlisting, so it must match the resource set in onCreate.
            case R.id.bVender:

                // Instancio PostTask
                if( this.bVender.getText().equals( getString(R.string.poner_venta) ) ){

                    PostResponseAsyncTask taskVentaJugador = new PostResponseAsyncTask(this, hmTransferible, "", new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {

                            // The script answers "1" on success; reopening the squad list shows
                            // the new market state, while any other answer, including a refusal,
                            // shows the no-connection message.
                            if( s.equals("1") ){

                                Intent intent = new Intent(JugadorActivity.this, PlantillaActivity.class);
                                startActivity(intent);

                            } else {
                                // Mensaje de error de conexión
                                Toast.makeText(JugadorActivity.this, getString(R.string.sin_conexion),
                                        Toast.LENGTH_LONG).show();
                            }


                        }
                    });

                    taskVentaJugador.execute("http://" + this.getString(R.string.ip_server) + "/selsalor/vender_jugador.php");

                } else {

                    // Reached when the label is the remove-from-market text, i.e. the player
                    // arrived with transferible other than "0".
                    PostResponseAsyncTask taskQuitarMercado = new PostResponseAsyncTask(this, hmTransferible, "", new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {

                            if( s.equals("1") ){

                                Intent intent = new Intent(JugadorActivity.this, PlantillaActivity.class);
                                startActivity(intent);

                            } else {
                                // Mensaje de error de conexión
                                Toast.makeText(JugadorActivity.this, getString(R.string.sin_conexion),
                                        Toast.LENGTH_LONG).show();
                            }


                        }
                    });

                    taskQuitarMercado.execute("http://" + this.getString(R.string.ip_server) + "/selsalor/quitar_mercado.php");

                }

                break;
            case R.id.bDespedir:

                AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);

                builderAlert.setTitle( getString(R.string.despedir_jugador_minus) );

                // Establezco mensaje
                double ganancia = Integer.parseInt( this.jugadorSeleccionado.valor);
                // The dismissal refund is 75 percent of valor rounded to the nearest euro; valor
                // must be a plain integer string or parseInt throws. For valor "1000001", 1000001
                // * 0.75 = 750000.75, shown as 750001.
                ganancia = ganancia * 0.75;

                // The name is read from tvNombre so the message matches the full name already on
                // screen.
                String mensaje = "¿Estás seguro que quieres despedir a " + this.tvNombre.getText().toString() + " y obtener " + (int) Math.round( ganancia ) +" €?";
                builderAlert.setMessage( mensaje );

                // Establezco el texto del botón derecho
                builderAlert.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    // The positive slot carries the "no" label and only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // No ocurre nada

                    }
                });

                // Establezco el texto del botón izquierdo
                builderAlert.setNegativeButton( getString(R.string.si), new DialogInterface.OnClickListener() {
                    // The negative slot carries the "si" label; only this path sends the dismissal
                    // request, using the map filled by the click that opened the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Hago la petición sobre el webservice correspondiente
                        PostResponseAsyncTask taskDespedirJugador = new PostResponseAsyncTask(JugadorActivity.this, hmTransferible, "", new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                if( s.equals("1") ){

                                    // Si el jugador es despedido se va directo a Plantilla
                                    Intent intent = new Intent(JugadorActivity.this, PlantillaActivity.class);
                                    startActivity(intent);

                                } else {
                                    // Mensaje de error de conexión
                                    Toast.makeText(JugadorActivity.this, getString(R.string.sin_conexion),
                                            Toast.LENGTH_LONG).show();
                                }


                            }
                        });

                        // Same success rule as listing: "1" reopens the squad list, anything else
                        // shows the toast.
                        taskDespedirJugador.execute("http://" + JugadorActivity.this.getString(R.string.ip_server) + "/selsalor/despedir_jugador.php");

                    }
                });

                // Nothing reaches the server until the user confirms in this dialog.
                builderAlert.show();

            break;
        }

    }
}
