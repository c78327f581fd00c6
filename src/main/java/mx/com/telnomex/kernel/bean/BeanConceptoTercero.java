/*
 * Groups four text values for a third party (its Rfc, Nombre, RegimenFiscal and DomicilioFiscal),
 * each read and written through a plain getter and setter with no checks.
 */
package mx.com.telnomex.kernel.bean;

public class BeanConceptoTercero {
    /**
     * These fields have no access modifier, so any class in this package can read or change them
     * directly, bypassing the setters; all of them start as null.
     */
    String RfcACuentaTerceros;
    String NombreACuentaTerceros;
    String RegimenFiscalACuentaTerceros;
    String DomicilioFiscalACuentaTerceros;

    public String getRfcACuentaTerceros() {
        return RfcACuentaTerceros;
    }

    public void setRfcACuentaTerceros(String RfcACuentaTerceros) {
        this.RfcACuentaTerceros = RfcACuentaTerceros;
    }

    public String getNombreACuentaTerceros() {
        return NombreACuentaTerceros;
    }

    public void setNombreACuentaTerceros(String NombreACuentaTerceros) {
        this.NombreACuentaTerceros = NombreACuentaTerceros;
    }

    public String getRegimenFiscalACuentaTerceros() {
        return RegimenFiscalACuentaTerceros;
    }

    public void setRegimenFiscalACuentaTerceros(String RegimenFiscalACuentaTerceros) {
        this.RegimenFiscalACuentaTerceros = RegimenFiscalACuentaTerceros;
    }

    public String getDomicilioFiscalACuentaTerceros() {
        return DomicilioFiscalACuentaTerceros;
    }

    public void setDomicilioFiscalACuentaTerceros(String DomicilioFiscalACuentaTerceros) {
        this.DomicilioFiscalACuentaTerceros = DomicilioFiscalACuentaTerceros;
    }
    
    
    
    
}
