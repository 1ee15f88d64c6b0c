/*
 * Login screen: posts the typed user name and password to login.php and, on a reply of "1", opens
 * ComunidadActivity carrying the user name as "usuarioLogueado". A reply of "0" shows the
 * wrong-login toast, an empty reply the no-connection toast, and any other reply does nothing. The
 * second button opens RegistroActivity.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    TextView tvLogo;
    EditText etUsuario, etContrasena;
    Button bEntrar, bCrearCuenta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Instancio elementos
        tvLogo = (TextView) findViewById(R.id.tvLogo);
        etUsuario = (EditText) findViewById(R.id.etUsuario);
        etContrasena = (EditText) findViewById(R.id.etContrasena);
        bEntrar = (Button) findViewById( R.id.bEntrar );
        bCrearCuenta = (Button) findViewById( R.id.bCrearCuenta );

        // Recojo nombre de la fuente y establezco
        String FONT_PATH = getString(R.string.font_path);

        Typeface tf = Typeface.createFromAsset(getAssets(), FONT_PATH);
        tvLogo.setTypeface(tf);

        // Añado el Listener
        bEntrar.setOnClickListener(this);
        bCrearCuenta.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bEntrar:

                // Mando petición para comprobar login correcto
                HashMap<String, String> entrar = new HashMap<String, String>();
                // txtUsuario and txtContrasena are the POST field names the login script receives;
                // the texts are sent exactly as typed, without trimming.
                entrar.put("txtUsuario", this.etUsuario.getText().toString() );
                entrar.put("txtContrasena", this.etContrasena.getText().toString() );

                PostResponseAsyncTask task = new PostResponseAsyncTask(this, entrar, "", new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {

                        // The reply is matched exactly, so any text other than "1", "0" or "" (for
                        // example one with a trailing newline) falls through every case and
                        // nothing happens.
                        switch( s ){

                            case "1":

                                // Login OK
                                Intent intent = new Intent(LoginActivity.this, ComunidadActivity.class);

                                // Le indico a esta en cual te encuentras (usuario con acceso)
                                String usuarioLogueado = LoginActivity.this.etUsuario.getText().toString();
                                // The name is read from the field again when the reply arrives, so
                                // an edit made while waiting is what gets passed on.
                                intent.putExtra("usuarioLogueado", usuarioLogueado);

                                startActivity(intent);

                                break;

                            case "0":

                                // Login NOK
                                Toast.makeText(LoginActivity.this, getString(R.string.login_nok),
                                        Toast.LENGTH_LONG).show();

                                break;

                            case "":

                                // Mensaje de error de conexión
                                Toast.makeText(LoginActivity.this, getString(R.string.sin_conexion),
                                        Toast.LENGTH_LONG).show();

                                break;

                        }

                    }
                });

                task.execute("http://" + getString(R.string.ip_server) + "/selsalor/login.php");
                break;

            case R.id.bCrearCuenta:

                // LLevo a RegistroActivity
                Intent intent = new Intent(this, RegistroActivity.class);
                // Registration opens on top of the login screen without any request.
                startActivity(intent);
                break;

        }

    }

    /**
     * Back does nothing here, so this screen is left only by logging in or going to registration.
     */
    @Override
    public void onBackPressed(){
        // Sin acción, deshabilito el botón ATRAS
    }
}
