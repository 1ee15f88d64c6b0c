/*
 * Holds one community, user and team entry, which ComunidadActivity lists. The @SerializedName
 * annotations bind the JSON keys comunidad, usuario and equipo to the same-named fields.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class EquipoComunidad {

    @SerializedName("comunidad")
    public String comunidad;

    @SerializedName("usuario")
    public String usuario;

    @SerializedName("equipo")
    public String equipo;

    public EquipoComunidad(String comunidad, String usuario, String equipo)
    {
        this.comunidad = comunidad;
        this.usuario = usuario;
        this.equipo = equipo;
    }
}
