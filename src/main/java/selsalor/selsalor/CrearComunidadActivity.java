/*
 * Lets the user create a community and its first team through a chain of server requests, each
 * started from the previous reply. After local checks on the three spinners and the community
 * name, comprobar_comunidad.php reports whether the name is taken. If it is free, a dialog asks
 * for a team name, comprobar_equipo.php checks it, insertar_comunidad.php creates the community
 * for the current user, and insertar_equipo.php adds the team, opening MainActivity on success.
 * The user name comes from the static fields of ComunidadActivity, so that screen must have been
 * created first. Rejected team names re-run the whole button handler through performClick.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class CrearComunidadActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etComunidad;
    Spinner sFederacion;
    Spinner sCategoria;
    Spinner sGrupo;
    Button bComunidad;
    /**
     * Each spinner offers one real option; onCreate appends the matching hint string after it.
     */
    String[] sFederaciones = new String[]{"Catalana"};
    String[] sCategorias = new String[]{"3ª territorial"};
    String[] sGrupos = new String[]{"3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_comunidad);
        setTitle(getString(R.string.crear_comunidad2));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sFederacion = (Spinner) findViewById(R.id.sFederacion);
        sCategoria = (Spinner) findViewById(R.id.sCategoria);
        sGrupo = (Spinner) findViewById(R.id.sGrupo);
        etComunidad = (EditText) findViewById(R.id.etComunidad);
        bComunidad = (Button) findViewById(R.id.bComunidad);
        bComunidad.setOnClickListener(this);
        // Each SpinnerAdapter gets the real options first and the hint last, and selection is then
        // set to getCount(). onClick treats a selected item whose text equals the hint string as
        // no choice made.
        SpinnerAdapter adapterFederacion = new SpinnerAdapter(this, android.R.layout.simple_list_item_1);
        adapterFederacion.addAll(sFederaciones);
        adapterFederacion.add(getString(R.string.federacion)); //This is the text that will be displayed as hint.
        sFederacion.setAdapter(adapterFederacion);
        sFederacion.setSelection(adapterFederacion.getCount()); //display hint
        SpinnerAdapter adapterCategoria = new SpinnerAdapter(this, android.R.layout.simple_list_item_1);
        adapterCategoria.addAll(sCategorias);
        adapterCategoria.add(getString(R.string.categoria)); //This is the text that will be displayed as hint.
        sCategoria.setAdapter(adapterCategoria);
        sCategoria.setSelection(adapterCategoria.getCount()); //display hint
        SpinnerAdapter adapterGrupo = new SpinnerAdapter(this, android.R.layout.simple_list_item_1);
        adapterGrupo.addAll(sGrupos);
        adapterGrupo.add(getString(R.string.grupo)); //This is the text that will be displayed as hint.
        sGrupo.setAdapter(adapterGrupo);
        sGrupo.setSelection(adapterGrupo.getCount()); //display hint
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to ComunidadActivity and passes the static user names back as the extras
                // its onCreate reads, which also makes it fetch the list again.
                Intent homeIntent = new Intent(this, ComunidadActivity.class);
                homeIntent.putExtra("usuarioLogueado", ComunidadActivity.usuarioLogueado);
                homeIntent.putExtra("usuarioRegistrado", ComunidadActivity.usuarioRegistrado);
                startActivity(homeIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bComunidad:
                // Checks run in order and stop at the first failure, each with its own toast:
                // federation, category, group, empty name, then leading space.
                if (sFederacion.getSelectedItem().toString().equals(getString(R.string.federacion))) {
                    Toast.makeText(this, getString(R.string.federacion), Toast.LENGTH_LONG).show();
                } else {
                    if (sCategoria.getSelectedItem().toString().equals(getString(R.string.categoria))) {
                        Toast.makeText(this, getString(R.string.categoria), Toast.LENGTH_LONG).show();
                    } else {
                        if (sGrupo.getSelectedItem().toString().equals(getString(R.string.grupo))) {
                            Toast.makeText(this, getString(R.string.grupo), Toast.LENGTH_LONG).show();
                        } else {
                            // The empty check must come first, since charAt(0) on an empty name
                            // would throw.
                            if (etComunidad.getText().toString().equals("")) {
                                Toast.makeText(this, getString(R.string.nombre_comunidad_vacio), Toast.LENGTH_LONG).show();
                            } else {
                                // Only a leading space is rejected; names such as "a b", or one
                                // ending in a space, pass.
                                if (etComunidad.getText().charAt(0) == ' ') {
                                    Toast.makeText(this, getString(R.string.espacio_comunidad), Toast.LENGTH_LONG).show();
                                } else {
                                    // Only the community name is posted here; the spinner choices
                                    // take part in validation alone.
                                    HashMap<String, String> hmComunidad = new HashMap<String, String>();
                                    hmComunidad.put("txtComunidad", etComunidad.getText().toString());
                                    PostResponseAsyncTask task = new PostResponseAsyncTask(CrearComunidadActivity.this, hmComunidad, "", new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            // "1" shows the existing-community toast, "0" opens
                                            // the team dialog and an empty reply shows no
                                            // connection; any other reply does nothing.
                                            switch (s) {
                                                case "1":
                                                    Toast.makeText(CrearComunidadActivity.this, getString(R.string.comunidad_existente), Toast.LENGTH_LONG).show();
                                                    break;
                                                case "0":
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(CrearComunidadActivity.this);
                                                    builder.setTitle(getString(R.string.seleccionar_equipo));
                                                    // input is final so that the nested handlers can
                                                    // read the team name when each later request is
                                                    // built and when MainActivity is opened.
                                                    final EditText input = new EditText(CrearComunidadActivity.this);
                                                    // The length filter caps team names at 50 characters
                                                    // as they are typed.
                                                    int maxLength = 50;
                                                    input.setPadding(30, 30, 30, 30);
                                                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                                                    builder.setView(input);
                                                    // The positive button applies the same empty and
                                                    // leading-space checks to the team name, plus one
                                                    // reserved name.
                                                    builder.setPositiveButton(getString(R.string.crear_equipo), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (input.getText().toString().equals("")) {
                                                                Toast.makeText(CrearComunidadActivity.this, R.string.seleccionar_equipo, Toast.LENGTH_SHORT).show();
                                                                // performClick re-runs onClick on the create button.
                                                                // That re-validates the form, asks
                                                                // comprobar_comunidad.php again and, on "0", shows a
                                                                // fresh dialog, so the user can retry after this one
                                                                // has closed.
                                                                v.performClick();
                                                            } else {
                                                                if (input.getText().charAt(0) == ' ') {
                                                                    Toast.makeText(CrearComunidadActivity.this, R.string.espacio_equipo, Toast.LENGTH_SHORT).show();
                                                                    v.performClick();
                                                                } else {
                                                                    // The name "sin equipo" is refused in any letter
                                                                    // case, e.g. "Sin Equipo" or "SIN EQUIPO".
                                                                    if (input.getText().toString().equalsIgnoreCase("sin equipo")) {
                                                                        Toast.makeText(CrearComunidadActivity.this, R.string.sin_asignar, Toast.LENGTH_SHORT).show();
                                                                        v.performClick();
                                                                    } else {
                                                                        HashMap<String, String> hmEquipo = new HashMap<String, String>();
                                                                        hmEquipo.put("txtEquipo", input.getText().toString());
                                                                        // comprobar_equipo.php decides the next step: "1"
                                                                        // retries through performClick, "0" goes on to
                                                                        // create the community, and an empty reply shows no
                                                                        // connection.
                                                                        PostResponseAsyncTask task = new PostResponseAsyncTask(CrearComunidadActivity.this, hmEquipo, "", new AsyncResponse() {
                                                                            @Override
                                                                            public void processFinish(String s) {
                                                                                switch (s) {
                                                                                    case "1":
                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.equipo_existente), Toast.LENGTH_SHORT).show();
                                                                                        v.performClick();
                                                                                        break;
                                                                                    case "0":
                                                                                        HashMap<String, String> hmCrearComunidad = new HashMap<String, String>();
                                                                                        hmCrearComunidad.put("txtComunidad", etComunidad.getText().toString());
                                                                                        // As in ComunidadActivity, a registered user name
                                                                                        // overwrites a logged-in one under txtUsuario; with
                                                                                        // both null, no user key is sent.
                                                                                        if (ComunidadActivity.usuarioLogueado != null) {
                                                                                            hmCrearComunidad.put("txtUsuario", ComunidadActivity.usuarioLogueado);
                                                                                        }
                                                                                        if (ComunidadActivity.usuarioRegistrado != null) {
                                                                                            hmCrearComunidad.put("txtUsuario", ComunidadActivity.usuarioRegistrado);
                                                                                        }
                                                                                        PostResponseAsyncTask task = new PostResponseAsyncTask(CrearComunidadActivity.this, hmCrearComunidad, "", new AsyncResponse() {
                                                                                            @Override
                                                                                            public void processFinish(String s) {
                                                                                                // Only "1" goes on to the team insert. An empty
                                                                                                // reply shows no connection, and any other reply is
                                                                                                // shown as the toast text itself.
                                                                                                switch (s) {
                                                                                                    case "1":
                                                                                                        HashMap<String, String> hmEquipoComunidad = new HashMap<String, String>();
                                                                                                        hmEquipoComunidad.put("txtComunidad", etComunidad.getText().toString());
                                                                                                        if (ComunidadActivity.usuarioLogueado != null) {
                                                                                                            hmEquipoComunidad.put("txtUsuario", ComunidadActivity.usuarioLogueado);
                                                                                                        }
                                                                                                        if (ComunidadActivity.usuarioRegistrado != null) {
                                                                                                            hmEquipoComunidad.put("txtUsuario", ComunidadActivity.usuarioRegistrado);
                                                                                                        }
                                                                                                        // The final request carries community, user and team
                                                                                                        // together.
                                                                                                        hmEquipoComunidad.put("txtEquipo", input.getText().toString());
                                                                                                        PostResponseAsyncTask task = new PostResponseAsyncTask(CrearComunidadActivity.this, hmEquipoComunidad, "", new AsyncResponse() {
                                                                                                            @Override
                                                                                                            public void processFinish(String s) {
                                                                                                                // "0" and "1" each show a toast and stay on this
                                                                                                                // screen; "2" is the only reply that leaves it, by
                                                                                                                // opening MainActivity.
                                                                                                                switch (s) {
                                                                                                                    case "0":
                                                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.equipo_en_comunidad), Toast.LENGTH_SHORT).show();
                                                                                                                        break;
                                                                                                                    case "1":
                                                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.no_jugadores), Toast.LENGTH_SHORT).show();
                                                                                                                        break;
                                                                                                                    case "2":
                                                                                                                        // MainActivity gets the same three extras as when a
                                                                                                                        // row is picked in ComunidadActivity.
                                                                                                                        Intent intent = new Intent(CrearComunidadActivity.this, MainActivity.class);
                                                                                                                        intent.putExtra("equipo", input.getText().toString());
                                                                                                                        intent.putExtra("comunidad", etComunidad.getText().toString());
                                                                                                                        // The registered name again takes precedence over
                                                                                                                        // the logged-in one.
                                                                                                                        if (ComunidadActivity.usuarioLogueado != null) {
                                                                                                                            intent.putExtra("usuario", ComunidadActivity.usuarioLogueado);
                                                                                                                        }
                                                                                                                        if (ComunidadActivity.usuarioRegistrado != null) {
                                                                                                                            intent.putExtra("usuario", ComunidadActivity.usuarioRegistrado);
                                                                                                                        }
                                                                                                                        startActivity(intent);
                                                                                                                        break;
                                                                                                                    case "":
                                                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                                                                                        break;
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                                        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/insertar_equipo.php");
                                                                                                        break;
                                                                                                    case "":
                                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                                                                        break;
                                                                                                    default:
                                                                                                        Toast.makeText(CrearComunidadActivity.this, s, Toast.LENGTH_SHORT).show();
                                                                                                        break;
                                                                                                }

                                                                                            }
                                                                                        });
                                                                                        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/insertar_comunidad.php");
                                                                                        break;
                                                                                    case "":
                                                                                        Toast.makeText(CrearComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                                                        break;
                                                                                }

                                                                            }
                                                                        });
                                                                        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/comprobar_equipo.php");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // Cancel closes the dialog and sends nothing; no
                                                    // community has been inserted at this point, since
                                                    // insertar_comunidad.php is only called after the
                                                    // team check.
                                                    builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                                    // The dialog is built and shown inside the reply
                                                    // handler, so it appears only after
                                                    // comprobar_comunidad.php answers "0".
                                                    builder.show();
                                                    break;
                                                case "":
                                                    Toast.makeText(CrearComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                                    // This first call starts the chain; every later request is
                                    // sent from a reply handler to the same ip_server host.
                                    task.execute("http://" + getString(R.string.ip_server) + "/selsalor/comprobar_comunidad.php");
                                }
                            }
                        }
                    }
                }
        }
    }

    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
