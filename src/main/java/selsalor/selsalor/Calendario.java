/*
 * Holds one fixture as parsed from the calendar reply: home and away team names, their crest names
 * and the result, all strings. Gson maps each field from the JSON key in its annotation.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class Calendario {

    public Calendario(String local, String visitante, String escudo_local, String escudo_visitante, String resultado) {
        this.local = local;
        this.visitante = visitante;
        this.escudo_local = escudo_local;
        this.escudo_visitante = escudo_visitante;
        this.resultado = resultado;
    }

    @SerializedName("local")
    public String local;

    @SerializedName("visitante")
    public String visitante;

    /**
     * Bare crest name; CalendarioActivity adds the server path and ".png" to it to build the image
     * URL.
     */
    @SerializedName("escudo_local")
    public String escudo_local;

    @SerializedName("escudo_visitante")
    public String escudo_visitante;

    @SerializedName("resultado")
    public String resultado;

}
