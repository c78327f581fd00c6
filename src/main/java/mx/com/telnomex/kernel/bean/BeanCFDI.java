package mx.com.telnomex.kernel.bean;

import org.jdom.Element;

/**
 * Carries one CFDI through generation and stamping. Every field is independent, and no setter
 * derives, validates or clears any other field.
 */
public class BeanCFDI {
	private BeanComprobante beanComprobante;
	private String log;
	/**
	 * empresa: Bean con información de la empresa.
	 */
	private BEmpresa empresa;
	/**
     *cadenaOriginal: Cadena Original del CFDI
     */
	private String cadenaOriginalDelCFDI;
	/**
	 * The CFD seal is stored as given. It is separate from cadenaOriginalDelCFDI, and nothing here
	 * checks that one matches the other.
	 */
	private String selloCFD;
	/**
	 *Respuesta del Servicio de Timbrado
	 */
	private BRespuestaTimbrado respuestaTimbrado;
	/**
	 * UUID: Folio fiscal del CFDI
	 */
	private String UUID;
	/**
	 * FechaTimbrado: Fecha de Timbrado del CFDI
	 */
	private String fechaTimbrado;
	/**
	 * noCertificadoSAT: Numero de certificado del SAT
	 */
	private String noCertificadoSAT;
	/**
	 * selloSAT: Sello del SAT del CFDI
	 */
	private String selloSAT;
	/**
	 * versionTFD: Version del TFD
	 */
	private String versionTFD;
	/**
	 * cadenaOriginalTFD: Cadena original del TFD
	 */
	private String cadenaOriginalTFD;

	/**
	 * El Comprobante
	 */
	private Element Comprobante;
	/***
	 * Rfc del proveedor de certificacion
	 */
	private String rfcprovcertif;
	/***
	 * Version 
	 */
	private String version;
	/***
	 *Complemento pago
	 */
	private BeanComplementoPago ComplemtoPago;
	/***
	 * Impuestos Locales complemento
	 */
	private BeanComplementoImpuestosLocales ComplementoImpoLocal;
	/***
	 * Carta porte
	 */
	private BeanComplementoCartaPorte ComplemtoCartaPorte;
	/**
	 * The Pagos 2.0 complement is kept apart from ComplemtoPago. Both may be set at once, and each
	 * setter replaces only its own field.
	 */
	private BeanComplementoPagos ComplementoPagos20;
	
	
	/***
	 * complemento pagos 2.0
	 */
	public BeanComplementoPagos getComplementoPagos20() {
		return ComplementoPagos20;
	}
	public void setComplementoPagos20(BeanComplementoPagos complementoPagos20) {
		ComplementoPagos20 = complementoPagos20;
	}
	
	/***
	 * Carta porte
	 */
	public BeanComplementoCartaPorte getComplemtoCartaPorte() {
		return ComplemtoCartaPorte;
	}
	public void setComplemtoCartaPorte(BeanComplementoCartaPorte complemento) {
		ComplemtoCartaPorte = complemento;
	}
	/***
	 * Impuestos Locales complemento
	 */
	public BeanComplementoImpuestosLocales getComplementoImpoLocal() {
		return ComplementoImpoLocal;
	}
	public void setComplementoImpoLocal(
			BeanComplementoImpuestosLocales complementoImpoLocal) {
		ComplementoImpoLocal = complementoImpoLocal;
	}
	/***
	 *Complemento pago
	 */
	public BeanComplementoPago getComplemtoPago() {
		return ComplemtoPago;
	}
	public void setComplemtoPago(BeanComplementoPago complemtoPago) {
		ComplemtoPago = complemtoPago;
	}
	/***
	 * Version 
	 */
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/***
	 * Rfc del proveedor de certificacion
	 */
	public String getRfcprovcertif() {
		return rfcprovcertif;
	}
	public void setRfcprovcertif(String rfcprovcertif) {
		this.rfcprovcertif = rfcprovcertif;
	}
	
	
	
	/**
	 * set the comprobante bean
	 * @param comprobante
	 */
	public void setBeanComprobante(BeanComprobante comprobante){
		this.beanComprobante = comprobante;
	}
	/**
	 * get the comprobante bean
	 * @return BeanComprobante
	 */
	public BeanComprobante getBeanComprobante(){
		return this.beanComprobante;
	}
	/**
	 * Set the log String
	 * @param string
	 */
	public void setLog(String string){
		this.log = string;
	}
	/**
	 * get the log String
	 * @return String
	 */
	public String getLog(){
		return this.log;
	}
	/**
	 * set the company bean
	 * @param empresaPorCSC
	 */
	public void setEmpresa(BEmpresa empresaPorCSC) {
		this.empresa = empresaPorCSC;
	}
	/**
	 * get the company bean
	 */
	public BEmpresa getEmpresa() {
		return this.empresa;
	}
	/**
	 * Set the Original String of the CFDI
	 * @param cadena
	 */
	public void setCadenaOriginalDelCFDI(String cadena) {
		this.cadenaOriginalDelCFDI = cadena;
	}
	/**
	 * Get the Original String of the CFDI
	 */
	public String getCadenaOriginalDelCFDI() {
		return this.cadenaOriginalDelCFDI;
	}
	/**
	 * Set the digital sign of the CFDI
	 * @param sello
	 */
	public void setSelloCFD(String sello) {
		this.selloCFD = sello;
	}
	/**
	 * Get the digital sign of the CFDI 
	 */
	public String getSelloCFD() {
		return this.selloCFD;
	}
	
	/**
	 * Setting the stamping response does not fill UUID, fechaTimbrado, noCertificadoSAT, selloSAT
	 * or versionTFD. Callers must set those separately.
	 */
	public void setRespuestaTimbrado( BRespuestaTimbrado resultado) {
		this.respuestaTimbrado = resultado;
	}

	public BRespuestaTimbrado getRespuestaTimbrado() {		
		return this.respuestaTimbrado;
	}	
	
	public void setUUID(String uuID) {
		UUID = uuID;
	}
	
	public void setFechaTimbrado(String fechaTimbrado) {
		this.fechaTimbrado = fechaTimbrado;
	}
	public void setNoCertificadoSAT(String noCertificadoSAT) {
		this.noCertificadoSAT = noCertificadoSAT;
	}
	public void setSelloSAT(String selloSAT) {
		this.selloSAT = selloSAT;
	}
	public void setVersionTFD(String versionTFD) {
		this.versionTFD = versionTFD;
	}
	public String getUUID() {
		return UUID;
	}
	
	public String getFechaTimbrado() {
		return fechaTimbrado;
	}
	public String getNoCertificadoSAT() {
		return noCertificadoSAT;
	}
	public String getSelloSAT() {
		return selloSAT;
	}
	
	public String getVersionTFD() {
		return versionTFD;
	}
	public void setCadenaOriginalTFD(String cadenaOriginalTFD) {
		this.cadenaOriginalTFD = cadenaOriginalTFD;
	}
	public String getCadenaOriginalTFD() {
		return cadenaOriginalTFD;
	}
	/**
	 * @param comprobante the comprobante to set
	 */
	public void setComprobante(Element comprobante) {
		// The jdom Comprobante element and beanComprobante are never synchronized. Changing one
		// leaves the other untouched.
		Comprobante = comprobante;
	}
	/**
	 * @return the comprobante
	 */
	public Element getComprobante() {
		return Comprobante;
	}
	
}
