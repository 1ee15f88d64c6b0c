/*
 * Holds one round's number and its start and end dates as strings; Gson fills them from the JSON
 * keys of the same names.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class Jornada {
    public Jornada(String jornada_, String fInicio_, String fFin_){
        jornada=jornada_;
        fecha_inicio=fInicio_;
        fecha_fin=fFin_;
    }

    @SerializedName("jornada")
    public String jornada;

    @SerializedName("fecha_inicio")
    public String fecha_inicio;

    @SerializedName("fecha_fin")
    public String fecha_fin;

}
