/*
 * Holds a stamping service reply: the stamped document, a result code and its description. Each is
 * a plain String that is set and read through its own accessor pair, with no checks on the value.
 */
package mx.com.telnomex.kernel.bean;

public class BRespuestaTimbrado {

	private String documentoTimbrado;
	private String codigoResultado;
	private String codigoDescripcion;

	public String getDocumentoTimbrado() {
		return documentoTimbrado;
	}

	public void setDocumentoTimbrado(String pDocumentoTimbrado) {
		this.documentoTimbrado = pDocumentoTimbrado;
	}

	public String getCodigoResultado() {
		return codigoResultado;
	}
	public void setCodigoResultado(String codigoResultado) {
		this.codigoResultado = codigoResultado;
	}
	public String getCodigoDescripcion() {
		return codigoDescripcion;
	}

	public void setCodigoDescripcion(String codigoDescripcion) {
		this.codigoDescripcion = codigoDescripcion;
	}
}
