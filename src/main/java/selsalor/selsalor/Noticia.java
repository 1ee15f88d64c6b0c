/*
 * Holds one news item, a date and a message string, which Gson fills from the fecha and mensaje
 * JSON keys.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class Noticia {

    @SerializedName("fecha")
    public String fecha;

    @SerializedName("mensaje")
    public String mensaje;

    public Noticia(String fecha, String mensaje) {
        this.fecha = fecha;
        this.mensaje = mensaje;
    }
}
