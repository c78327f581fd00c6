/*
 * Holds one origin or destination stop as flat strings. These cover its type and ID, the party's
 * RFC or foreign tax data and name, date and time, station type, distance travelled, and a
 * domicilio spread over separate fields. Nothing is parsed or checked: fechaHora and
 * distanciaRecorrida are stored exactly as the caller writes them, and every field is null until
 * set.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Una ubicación de origen o destino de la Carta Porte, con su domicilio.
 */
public class CartaPorteUbicaciones {

	private String tipoUbicacion;
	/**
	 * Free text with no format check and no uniqueness rule, so two stops may carry the same ID.
	 */
	private String id;
	private String rfc;
	private String nombre;
	private String numRegIdTrib;
	private String residenciaFiscal;
	/**
	 * Stored as a string, so no date format or time zone is applied here.
	 */
	private String fechaHora;
	private String tipoEstacion;
	/**
	 * The distance is a string too; this bean neither sums it nor checks it against other stops.
	 */
	private String distanciaRecorrida;
	/**
	 * The address fields start here and run to codigoPostal. They are the same set
	 * CartaPorteFigurasTransporte holds, repeated field by field rather than shared through a
	 * common type.
	 */
	private String calle;
	private String numeroExterior;
	private String numeroInterior;
	private String colonia;
	private String localidad;
	private String referencia;
	private String municipio;
	private String estado;
	private String pais;
	private String codigoPostal;

	public String getTipoUbicacion() {
		return tipoUbicacion;
	}

	public void setTipoUbicacion(String tipoUbicacion) {
		this.tipoUbicacion = tipoUbicacion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRfc() {
		return rfc;
	}

	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNumRegIdTrib() {
		return numRegIdTrib;
	}

	public void setNumRegIdTrib(String numRegIdTrib) {
		this.numRegIdTrib = numRegIdTrib;
	}

	public String getResidenciaFiscal() {
		return residenciaFiscal;
	}

	public void setResidenciaFiscal(String residenciaFiscal) {
		this.residenciaFiscal = residenciaFiscal;
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getTipoEstacion() {
		return tipoEstacion;
	}

	public void setTipoEstacion(String tipoEstacion) {
		this.tipoEstacion = tipoEstacion;
	}

	public String getDistanciaRecorrida() {
		return distanciaRecorrida;
	}

	public void setDistanciaRecorrida(String distanciaRecorrida) {
		this.distanciaRecorrida = distanciaRecorrida;
	}

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumeroExterior() {
		return numeroExterior;
	}

	public void setNumeroExterior(String numeroExterior) {
		this.numeroExterior = numeroExterior;
	}

	public String getNumeroInterior() {
		return numeroInterior;
	}

	public void setNumeroInterior(String numeroInterior) {
		this.numeroInterior = numeroInterior;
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
