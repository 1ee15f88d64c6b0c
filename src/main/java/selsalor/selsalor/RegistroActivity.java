/*
 * Registration screen that checks the form locally in a fixed order, then posts username, password
 * and email to the server's registration script and reacts to its one-character reply. The form
 * can be pre-filled from intent extras, using the same keys that the terms branch of onClick
 * writes when it opens CondicionesActivity, so the typed values survive a trip to that screen and
 * back. A "1" reply opens ComunidadActivity with the username as "usuarioRegistrado". Cancel opens
 * LoginActivity.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick serves every registered view and dispatches on the view id.
 */
public class RegistroActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * These view references are null until onCreate binds them, so no other method may run before
     * it.
     */
    TextView tvLogo;
    EditText etUsuario, etContrasena, etConfirmarContrasena, etCorreo;
    CheckBox cbCondiciones;
    Button bRegistro, bCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        tvLogo = (TextView) findViewById(R.id.tvLogo);
        etUsuario = (EditText) findViewById(R.id.etUsuario);
        etContrasena = (EditText) findViewById(R.id.etContrasena);
        etConfirmarContrasena = (EditText) findViewById(R.id.etConfirmarContrasena);
        etCorreo = (EditText) findViewById(R.id.etCorreo);
        cbCondiciones = (CheckBox) findViewById(R.id.cbCondiciones);
        bRegistro = (Button) findViewById(R.id.bRegistro);
        bCancelar = (Button) findViewById(R.id.bCancelar);

        Intent intent = getIntent();
        // Extras are absent on a plain launch, hence the null check below; when present they carry
        // the form state under the keys written in the tvTerminos branch.
        Bundle b = intent.getExtras();

        if(b!=null) {
            etUsuario.setText((String) b.get("usuario"));
            etContrasena.setText((String) b.get("contrasena"));
            etConfirmarContrasena.setText((String) b.get("confirmar_contrasena"));
            etCorreo.setText((String) b.get("correo"));
            // Bundle.getBoolean returns false for a missing key, so the box starts unchecked
            // unless "aceptado" was passed as true.
            cbCondiciones.setChecked(b.getBoolean("aceptado"));
        }

        String fontPath = getString(R.string.font_path);
        // The custom typeface is loaded from the assets path named in a string resource, and only
        // the logo uses it.
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        tvLogo.setTypeface(tf);

        // Only these two buttons are attached here; any other case in onClick runs only if that
        // view's clicks reach this listener some other way.
        bRegistro.setOnClickListener(this);
        bCancelar.setOnClickListener(this);
    }

    // Al darle al botón de <- que no te deje ir hacia la actividad anterior
    public void onBackPressed() {

    }

    /**
     * Each branch either opens another screen or validates and submits the form; only the
     * registration branch talks to the server.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tvTerminos:
                // This copies the current form into extras so that onCreate can restore it when
                // the registration screen is started again with them.
                Intent intent2 = new Intent(this, CondicionesActivity.class);
                intent2.putExtra("usuario", etUsuario.getText().toString());
                intent2.putExtra("contrasena", etContrasena.getText().toString());
                intent2.putExtra("confirmar_contrasena", etConfirmarContrasena.getText().toString());
                intent2.putExtra("correo", etCorreo.getText().toString());
                intent2.putExtra("aceptado", cbCondiciones.isChecked());
                startActivity(intent2);
                break;
            case R.id.bRegistro:
                // The checks run in this order: all four fields filled, terms accepted, passwords
                // equal, password at least 4 characters, username not starting with a space, email
                // well formed. The first check that fails shows its toast and nothing is sent. For
                // example, filled fields with terms accepted and matching passwords "abc" stop at
                // contrasena_corta.
                if(!etUsuario.getText().toString().equals("") && !etContrasena.getText().toString().equals("") && !etConfirmarContrasena.getText().toString().equals("") && !etCorreo.getText().toString().equals("")) {
                    if(cbCondiciones.isChecked()) {
                        if(etContrasena.getText().toString().equals(etConfirmarContrasena.getText().toString())) {
                            // This counts characters, so "1234" passes and "123" fails.
                            if(etContrasena.getText().length() >= 4) {
                                // charAt(0) cannot throw here because an empty username was
                                // already rejected. Only the first character is tested, so " ana"
                                // is rejected and "ana " passes.
                                if(etUsuario.getText().charAt(0) != ' ') {
                                    if (isEmailValid(etCorreo.getText().toString())) {
                                        // Only three values are posted; the confirmation field is
                                        // used just for the local equality check.
                                        HashMap<String, String> registro = new HashMap<String, String>();
                                        registro.put("txtUsuario", etUsuario.getText().toString());
                                        registro.put("txtContrasena", etContrasena.getText().toString());
                                        registro.put("txtCorreo", etCorreo.getText().toString());
                                        PostResponseAsyncTask task = new PostResponseAsyncTask(this, registro, "", new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                // "1" means registered, "0" means the username
                                                // already exists, and an empty body is treated as no
                                                // connection. Any other reply matches no case and
                                                // shows nothing.
                                                switch (s) {
                                                    case "1":
                                                        Toast.makeText(RegistroActivity.this, getString(R.string.bienvenido), Toast.LENGTH_LONG).show();
                                                        Intent intent = new Intent(RegistroActivity.this, ComunidadActivity.class);
                                                        // The username is read from the field when the reply
                                                        // arrives, not when the request was sent.
                                                        String usuarioRegistrado = etUsuario.getText().toString();
                                                        intent.putExtra("usuarioRegistrado", usuarioRegistrado);
                                                        startActivity(intent);
                                                        break;
                                                    case "0":
                                                        Toast.makeText(RegistroActivity.this, getString(R.string.usuario_existente), Toast.LENGTH_LONG).show();
                                                        break;
                                                    case "":
                                                        Toast.makeText(RegistroActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                                        // The server host comes from the ip_server string
                                        // resource, and the request goes out over plain http.
                                        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/registro.php");
                                    } else {
                                        Toast.makeText(this, getString(R.string.correo_nok), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, getString(R.string.espacio_usuario), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.contrasena_corta), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.contrasena_nok), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.condiciones_nok), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.campos_nok), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bCancelar:
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
                break;
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        // Before the @ it allows word characters, dots and hyphens. After it come one or more
        // labels made of word characters or hyphens, each followed by a dot. The end is a
        // letters-only suffix, and CASE_INSENSITIVE lets [A-Z] match lowercase letters too.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
