/*
 * Holds the receiver part of a document: identifying strings plus an optional address object, all
 * stored and returned as given with no validation. Every field starts as null, and the address
 * bean is held by reference, so editing the object returned by getDomicilio changes this
 * receiver's address too.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteReceptor {
	private String rfc;
	private String nombre;
        private String residenciafiscal;
        private String numregidtrib;
        private String usocfdi;
        private String RegimenFiscalReceptor;
	/**
	 * May stay null when no address is supplied, so readers must check it before dereferencing.
	 */
	private BeanComprobanteReceptorDomicilio Domicilio;
        
        public String getRegimenFiscalReceptor() {
		return RegimenFiscalReceptor;
	}
	public void setRegimenFiscalReceptor(String RegimenFiscalReceptor) {
		this.RegimenFiscalReceptor = RegimenFiscalReceptor;
	}
        public String getResidenciafiscal() {
            return residenciafiscal;
        }
        public void setResidenciafiscal(String residenciafiscal) {
            this.residenciafiscal = residenciafiscal;
        }
        public String getNumregidtrib() {
            return numregidtrib;
        }
        public void setNumregidtrib(String numregidtrib) {
            this.numregidtrib = numregidtrib;
        }
         public String getUsocfdi() {
            return usocfdi;
        }

        public void setUsocfdi(String usocfdi) {
            this.usocfdi = usocfdi;
        }

    
	public void setRfc(String rfc) {
		this.rfc = rfc;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public BeanComprobanteReceptorDomicilio getDomicilio() {
		return Domicilio;
	}
	public void setDomicilio(BeanComprobanteReceptorDomicilio Domicilio) {
		this.Domicilio = Domicilio;
	}
	public String getRfc(){
		return this.rfc;
	}

	public String getNombre(){
		return this.nombre;
	}
}
