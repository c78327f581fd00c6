/*
 * Holds one identification guide of a mercancía: its number, description and weight, all as
 * strings with no parsing. CartaPorteMercancia keeps these in a list that stays null until it is
 * set.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Guía de identificación de una mercancía.
 */
public class CartaPorteGuiasIdentificacion {

	private String numeroGuiaIdentificacion;
	private String descripGuiaIdentificacion;
	/**
	 * Kept as a string, so units and decimal places are whatever the caller writes.
	 */
	private String pesoGuiaIdentificacion;

	public String getNumeroGuiaIdentificacion() {
		return numeroGuiaIdentificacion;
	}

	public void setNumeroGuiaIdentificacion(String numeroGuiaIdentificacion) {
		this.numeroGuiaIdentificacion = numeroGuiaIdentificacion;
	}

	public String getDescripGuiaIdentificacion() {
		return descripGuiaIdentificacion;
	}

	public void setDescripGuiaIdentificacion(String descripGuiaIdentificacion) {
		this.descripGuiaIdentificacion = descripGuiaIdentificacion;
	}

	public String getPesoGuiaIdentificacion() {
		return pesoGuiaIdentificacion;
	}

	public void setPesoGuiaIdentificacion(String pesoGuiaIdentificacion) {
		this.pesoGuiaIdentificacion = pesoGuiaIdentificacion;
	}
}
