/*
 * Holds the header data of one document together with references to its issuer, receiver, line
 * items, tax summary and several optional attachments, so other code can build or read the whole
 * document through one object. Nearly every member is a getter or setter that stores and returns
 * the reference as given, with no copying or checks, so lists and maps are shared with the caller.
 * The only computed accessor, getBeanConceptosComisiones, filters the stored line items, so the
 * item list must be set before it is called. Amounts mix types: total is a BigDecimal, while
 * subtotal, discount, exchange rate and the original amount are doubles.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

public class BeanComprobante {
    private String lugarExpedicion;
    private String numCtaPago;
    private String serie;
    private String folio;
    private String fecha;
    /**
     * subTotal and descuento are doubles that default to 0.0, so an unset value cannot be told
     * apart from a real zero, and they carry binary floating-point rounding, unlike total.
     */
    private double subTotal;
    private double descuento;
    /**
     * total is the only BigDecimal amount and, being an object, starts as null rather than zero,
     * so reading it before setTotal yields null.
     */
    private BigDecimal total;
    /**
     * Defaults to 0.0 when never set, not 1, so code multiplying or dividing by it cannot rely on
     * a neutral default.
     */
    private double TipoCambio;
    private String Moneda;
    private String metodoDePago;
    private String version;
    private String sello;
    private String formaDePago;
    private String noCertificado;
    private String certificado;
    private String condicionesDePago;
    private String motivoDescuento;
    private String tipoDeComprobante;
    private String FolioFiscalOrig;
    private String SerieFolioFiscalOrig;
    private String FechaFolioFiscalOrig;
    /**
     * The one numeric member of the FolioFiscalOrig group; it defaults to 0.0 while its sibling
     * strings default to null.
     */
    private double MontoFolioFiscalOrig;
    private String Confirmacion;
    private BeanCfdiRelacionados cfdirelacionados;
    
    /**
     * The composed beans below are held by reference: each setter stores the object passed in and
     * the getter returns that same instance, so later edits on either side are seen by both.
     */
    private BeanComprobanteEmisor beanComprobanteEmisor;
    /**
     * This field shares its name with its type; in expression contexts Java resolves the simple
     * name to the field, so referring to the type statically from inside this class would need its
     * qualified name.
     */
    private BeanComprobanteReceptor BeanComprobanteReceptor;
    private ArrayList<BeanComprobanteConcepto> beanConceptos;
    private ArrayList<BeanComplementoINEConcepto> beanIne;
    private BeanComprobanteImpuestos Impuestos;
    /**
     * Typed by interfaces, so any implementation can be stored; this class never calls methods on
     * them.
     */
    private InterfaceComplemento ComprobanteComplemento;
    private InterfaceDatosComplementarios beanDatosComplementarios;
    /**
     * Three separate optional attachments with their own setters; nothing here requires that any,
     * or only one, of them be set.
     */
    private BeanComplementoPago beanpagos;
    private BeanComplementoCartaPorte beancartaporte;
    private BeanComplementoImpuestosLocales beanimpuestoslocales;
    
    
    private String primpuesto;
    private String prcomplementohyp;
    private String versionedc;
    private String versionecc;
    /**
     * This class only stores and returns the map; it never reads, fills or copies it.
     */
    private HashMap<String,tempimptotals> beanhastempimp;
    private String numEstacion;
    
    private String cre;
    
    
    /**
     * The only object field given a starting value, a boxed 0, so getPrefactura returns 0 on a
     * fresh bean. setPrefactura(null) is still accepted, and unboxing the result afterwards throws
     * NullPointerException.
     */
    private Integer prefactura=0;
    private String motivoCancelacion;
    private String folioSustitucion;
    
    private String exportacion;
    private String periodicidad;

    private String mes;
    private String anio;

    /**
     * Defaults to false until setHasConsumoDeCombustibles is called.
     */
    private boolean hasConsumoDeCombustibles=false;

    public String getExportacion() {
        return exportacion;
    }
    
    public void setExportacion(String exportacion) {
        this.exportacion = exportacion;
    }
    
    public String getPeriodicidad() {
        return periodicidad;
    }
    
    public void setPeriodicidad(String periodicidad) {
        this.periodicidad = periodicidad;
    }
    
    public String getMes() {
        return mes;
    }
    
    public void setMes(String mes) {
        this.mes = mes;
    }
    
    public String getAnio() {
        return anio;
    }
    
    public void setAnio(String anio) {
        this.anio = anio;
    }
    
    
    
    


    public String getMotivoCancelacion() {
        return motivoCancelacion;
    }

    public void setMotivoCancelacion(String motivoCancelacion) {
        this.motivoCancelacion = motivoCancelacion;
    }

    public String getFolioSustitucion() {
        return folioSustitucion;
    }

    public void setFolioSustitucion(String folioSustitucion) {
        this.folioSustitucion = folioSustitucion;
    }

    public Integer getPrefactura() {
        return prefactura;
    }

    public void setPrefactura(Integer prefactura) {
        this.prefactura = prefactura;
    }
    

    public BeanComplementoPago getBeanpagos() {
        return beanpagos;
    }

    public void setBeanpagos(BeanComplementoPago beanpagos) {
        this.beanpagos = beanpagos;
    }

    public BeanComplementoCartaPorte getBeancartaporte() {
        return beancartaporte;
    }

    public void setBeancartaporte(BeanComplementoCartaPorte beancartaporte) {
        this.beancartaporte = beancartaporte;
    }

    public BeanComplementoImpuestosLocales getBeanimpuestoslocales() {
        return beanimpuestoslocales;
    }

    public void setBeanimpuestoslocales(BeanComplementoImpuestosLocales beanimpuestoslocales) {
        this.beanimpuestoslocales = beanimpuestoslocales;
    }
    

    /**
     * Returns the stored map itself, so entries a caller adds or removes change this bean's state
     * directly.
     */
    public HashMap<String, tempimptotals> getBeanhastempimp() {
        return beanhastempimp;
    }

    public void setBeanhastempimp(HashMap<String, tempimptotals> beanhastempimp) {
        this.beanhastempimp = beanhastempimp;
    }

    public String getVersionedc() {
        return versionedc;
    }

    public void setVersionedc(String versionedc) {
        this.versionedc = versionedc;
    }

    public String getVersionecc() {
        return versionecc;
    }

    public void setVersionecc(String versionecc) {
        this.versionecc = versionecc;
    }

    

    public String getPrimpuesto() {
        return primpuesto;
    }

    public void setPrimpuesto(String primpuesto) {
        this.primpuesto = primpuesto;
    }

    public String getPrcomplementohyp() {
        return prcomplementohyp;
    }

    public void setPrcomplementohyp(String prcomplementohyp) {
        this.prcomplementohyp = prcomplementohyp;
    }

    public BeanCfdiRelacionados getCfdirelacionados() {
        return cfdirelacionados;
    }

    public void setCfdirelacionados(BeanCfdiRelacionados cfdirelacionados) {
        this.cfdirelacionados = cfdirelacionados;
    }
    
    public String getConfirmacion() {
        return Confirmacion;
    }

    public void setConfirmacion(String Confirmacion) {
        this.Confirmacion = Confirmacion;
    }

    public String getLugarExpedicion() {
        return lugarExpedicion;
    }

    public void setLugarExpedicion(String lugarExpedicion) {
        this.lugarExpedicion = lugarExpedicion;
    }

    public String getNumCtaPago() {
        return numCtaPago;
    }

    public void setNumCtaPago(String numCtaPago) {
        this.numCtaPago = numCtaPago;
    }

    
    

    public String getSerie(){
        return this.serie;
    }

    public void setSerie(String serie){
        this.serie = serie;
    }

    public String getFolio(){
        return this.folio;
    }

    /**
     * The parameter name differs from the field, but the value is stored in folio with no
     * transformation.
     */
    public void setFolio(String folioSat){
        this.folio = folioSat;
    }

    public String getFecha(){
        return this.fecha;
    }

    public void setFecha(String fechaDocumento){
        this.fecha = fechaDocumento;
    }

    public double getSubTotal(){
        return this.subTotal;
    }

    public void setSubTotal(double importeSubtotal){
        this.subTotal = importeSubtotal;
    }

    public double getDescuento(){
        return this.descuento;
    }

    public void setDescuento(double importeDescuento){
        this.descuento = importeDescuento;
    }

    public BigDecimal getTotal(){
        return this.total;
    }

    public void setTotal(BigDecimal importeTotal){
        this.total = importeTotal;
    }

    public double getTipoCambio(){
        return this.TipoCambio;
    }

    public void setTipoCambio(double tipoCambio){
        this.TipoCambio = tipoCambio;
    }

    public String getMoneda(){
        return this.Moneda;
    }

    public void setMoneda(String moneda){
        this.Moneda = moneda;
    }

    public String getMetodoDePago(){
        return this.metodoDePago;
    }

    public void setMetodoDePago(String metodoDePago){
        this.metodoDePago = metodoDePago;
    }

    public String getVersion(){
        return this.version;
    }

    public void setVersion(String version){
        this.version = version;
    }

    public String getSello(){
        return this.sello;
    }

    public void setSello(String sello){
        this.sello = sello;
    }

    public String getFormaDePago(){
        return this.formaDePago;
    }

    public void setFormaDePago(String formaDePago){
        this.formaDePago = formaDePago;
    }

    public String getNoCertificado(){
        return this.noCertificado;
    }

    public void setNoCertificado(String noCertificado){
        this.noCertificado = noCertificado;
    }

    public String getCertificado(){
        return this.certificado;
    }

    public void setCertificado(String certificado){
        this.certificado = certificado;
    }

    public String getCondicionesDePago(){
        return this.condicionesDePago;
    }

    public void setCondicionesDePago(String condicionesDePago){
        this.condicionesDePago = condicionesDePago;
    }

    public String getMotivoDescuento(){
        return this.motivoDescuento;
    }

    public void setMotivoDescuento(String motivoDescuento){
        this.motivoDescuento = motivoDescuento;
    }

    public String getTipoDeComprobante(){
        return this.tipoDeComprobante;
    }

    public void setTipoDeComprobante(String tipoDeComprobante){
        this.tipoDeComprobante = tipoDeComprobante;
    }

    public String getFolioFiscalOrig(){
        return this.FolioFiscalOrig;
    }

    public void setFolioFiscalOrig(String FolioFiscalOrig){
        this.FolioFiscalOrig = FolioFiscalOrig;
    }

    public String getSerieFolioFiscalOrig(){
        return this.SerieFolioFiscalOrig;
    }

    public void setSerieFolioFiscalOrig(String SerieFolioFiscalOrig){
        this.SerieFolioFiscalOrig = SerieFolioFiscalOrig;
    }

    public String getFechaFolioFiscalOrig(){
        return this.FechaFolioFiscalOrig;
    }

    public void setFechaFolioFiscalOrig(String FechaFolioFiscalOrig){
        this.FechaFolioFiscalOrig = FechaFolioFiscalOrig;
    }

    public double getMontoFolioFiscalOrig(){
        return this.MontoFolioFiscalOrig;
    }

    public void setMontoFolioFiscalOrig(double MontoFolioFiscalOrig){
        this.MontoFolioFiscalOrig = MontoFolioFiscalOrig;
    }
    
    public void setBeanComprobanteEmisor(BeanComprobanteEmisor Emisor) {
    	this.beanComprobanteEmisor = Emisor;
    }
    
    public BeanComprobanteEmisor getBeanComprobanteEmisor(){
    	return this.beanComprobanteEmisor;
    }

	public BeanComprobanteReceptor getBeanComprobanteReceptor() {
		return BeanComprobanteReceptor;
	}

	public void setBeanComprobanteReceptor(BeanComprobanteReceptor BeanComprobanteReceptor) {
		this.BeanComprobanteReceptor = BeanComprobanteReceptor;
	}

	/**
	 * Returns the live list; getBeanConceptosComisiones works on whatever it holds at the moment
	 * of that call.
	 */
	public ArrayList<BeanComprobanteConcepto> getBeanConceptos() {
		return beanConceptos;
	}

	public void setBeanConceptos(ArrayList<BeanComprobanteConcepto> beanConceptos) {
		this.beanConceptos = beanConceptos;
	}

        
        
        /**
         * Builds a new list of the line items whose isIsComision() is true, keeping their original
         * order. The list is fresh, so adding to or removing from it leaves beanConceptos
         * untouched, but its elements are the same objects. Example: items A (comision), B (not),
         * C (comision) give [A, C]; when nothing matches the result is an empty list, never null.
         */
        public ArrayList<BeanComprobanteConcepto> getBeanConceptosComisiones() {          
            ArrayList<BeanComprobanteConcepto> conceptosComisiones = new ArrayList<BeanComprobanteConcepto>();
            // beanConceptos must already be set: a for-each over a null list throws
            // NullPointerException, and a null element throws on the isIsComision call.
            for (BeanComprobanteConcepto beanConceptoComision : beanConceptos) {
                if (beanConceptoComision.isIsComision()) {
                    conceptosComisiones.add(beanConceptoComision);
                }
            }
            return conceptosComisiones;
        }
	
	
	
	/**
	 * The setter's name does not mirror its getter (setBeanComplementario versus
	 * getBeanDatosComplementarios), so JavaBeans introspection will not pair them as one property,
	 * although both use beanDatosComplementarios.
	 */
	public void setBeanComplementario(InterfaceDatosComplementarios encabezadoComplemento) {
		this.beanDatosComplementarios = encabezadoComplemento;
	}

	public InterfaceDatosComplementarios getBeanDatosComplementarios() {
		return beanDatosComplementarios;
	}

	public BeanComprobanteImpuestos getImpuestos() {
		return Impuestos;
	}

	public void setImpuestos(BeanComprobanteImpuestos Impuestos) {
		this.Impuestos = Impuestos;
	}

	public InterfaceComplemento getComprobanteComplemento() {
		return ComprobanteComplemento;
	}

	public void setComprobanteComplemento(InterfaceComplemento ComprobanteComplemento) {
	    this.ComprobanteComplemento = ComprobanteComplemento;
	}

        public ArrayList<BeanComplementoINEConcepto> getBeanIne() {
            return beanIne;
        }

        public void setBeanIne(ArrayList<BeanComplementoINEConcepto> beanIne) {
            this.beanIne = beanIne;
        }

    public String getNumEstacion() {
        return numEstacion;
    }

    public void setNumEstacion(String numEstacion) {
        this.numEstacion = numEstacion;
    }

    public String getCre() {
        return cre;
    }

    public void setCre(String cre) {
        this.cre = cre;
    }

    /**
     * Named hasX instead of isX or getX, so JavaBeans introspection does not report this flag as a
     * readable property; callers must invoke it by name.
     */
    public boolean hasConsumoDeCombustibles() {
        return hasConsumoDeCombustibles;
    }

    public void setHasConsumoDeCombustibles(boolean hasConsumoDeCombustibles) {
        this.hasConsumoDeCombustibles = hasConsumoDeCombustibles;
    }
	

}
