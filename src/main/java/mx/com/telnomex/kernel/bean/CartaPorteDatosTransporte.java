/*
 * Holds the autotransporte block as plain strings, plus one CartaPorteSeguros and a list of
 * CartaPorteRemolque. Every field starts null, so a reader must check seguros and remolques before
 * using them. The getters return the stored objects themselves, so changes made through them show
 * in this bean.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Datos del autotransporte: permiso, vehículo, seguros y remolques. La lista de remolques queda en
 * null hasta que se asigna.
 */
public class CartaPorteDatosTransporte {

	private String permSCT;
	private String numPermisoSCT;
	private String configVehicular;
	private String placaVM;
	private String anioModeloVM;
	private CartaPorteSeguros seguros;
	/**
	 * Typed as the concrete ArrayList in both accessors, so a caller has to pass an ArrayList, not
	 * just any List.
	 */
	private ArrayList<CartaPorteRemolque> remolques;

	public String getPermSCT() {
		return permSCT;
	}

	public void setPermSCT(String permSCT) {
		this.permSCT = permSCT;
	}

	public String getNumPermisoSCT() {
		return numPermisoSCT;
	}

	public void setNumPermisoSCT(String numPermisoSCT) {
		this.numPermisoSCT = numPermisoSCT;
	}

	public String getConfigVehicular() {
		return configVehicular;
	}

	public void setConfigVehicular(String configVehicular) {
		this.configVehicular = configVehicular;
	}

	public String getPlacaVM() {
		return placaVM;
	}

	public void setPlacaVM(String placaVM) {
		this.placaVM = placaVM;
	}

	public String getAnioModeloVM() {
		return anioModeloVM;
	}

	public void setAnioModeloVM(String anioModeloVM) {
		this.anioModeloVM = anioModeloVM;
	}

	public CartaPorteSeguros getSeguros() {
		return seguros;
	}

	public void setSeguros(CartaPorteSeguros seguros) {
		this.seguros = seguros;
	}

	public ArrayList<CartaPorteRemolque> getRemolques() {
		return remolques;
	}

	public void setRemolques(ArrayList<CartaPorteRemolque> remolques) {
		this.remolques = remolques;
	}
}
