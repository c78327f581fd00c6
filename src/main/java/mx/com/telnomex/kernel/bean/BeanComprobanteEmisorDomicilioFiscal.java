/*
 * Stores a postal address as ten text fields that all start null, with plain getters and setters
 * and no validation. Two other address classes extend it without adding fields, so any field added
 * or renamed here changes all three address types.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Domicilio: calle, números, colonia, localidad, referencia, municipio, estado, país y código
 * postal. ExpedidoEn y el domicilio del receptor tienen los mismos campos y heredan de esta clase.
 */
public class BeanComprobanteEmisorDomicilioFiscal {

	private String calle;
	/**
	 * Street numbers are text, so values such as 12-B fit.
	 */
	private String noExterior;
	private String noInterior;
	private String colonia;
	private String localidad;
	private String referencia;
	private String municipio;
	private String estado;
	private String pais;
	/**
	 * codigoPostal is text, so leading zeros are kept.
	 */
	private String codigoPostal;

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNoExterior() {
		return noExterior;
	}

	public void setNoExterior(String noExterior) {
		this.noExterior = noExterior;
	}

	public String getNoInterior() {
		return noInterior;
	}

	public void setNoInterior(String noInterior) {
		this.noInterior = noInterior;
	}

	public String getColonia() {
		return colonia;
	}

	public void setColonia(String colonia) {
		this.colonia = colonia;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}
}
