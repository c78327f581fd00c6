/*
 * Carries a set of payment-total figures, keyed by an ERP folio, as plain text with no arithmetic,
 * parsing or validation of its own. Every field is a String with a matching getter and setter, so
 * whatever the caller stores, including null or an unformatted number, comes back unchanged.
 * Nothing ties the fields together: a base figure and its paired tax figure can be set
 * independently, and the code that fills the bean must keep any consistency between them.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComplementoPagosTotales {
    /**
     * Links these totals to a document; like every other field it starts as null and is never
     * checked or defaulted.
     */
    private String folioErp;
    /**
     * The totals are kept as text rather than BigDecimal or double, so their rounding and decimal
     * places are exactly the string the caller supplies, and comparing or summing them needs
     * parsing first.
     */
    private String TotalRetencionesIVA;
    private String TotalRetencionesISR;
    private String TotalRetencionesIEPS;
    /**
     * Base and Impuesto amounts come in pairs per suffix (16, 8, 0). Each setter touches only its
     * own field, so a base can be present while its paired amount stays null.
     */
    private String TotalTrasladosBaseIVA16;
    private String TotalTrasladosImpuestoIVA16;
    private String TotalTrasladosBaseIVA8;
    private String TotalTrasladosImpuestoIVA8;
    private String TotalTrasladosBaseIVA0;
    private String TotalTrasladosImpuestoIVA0;
    /**
     * The Exento group has only a base field, with no matching Impuesto field, unlike the other
     * three groups.
     */
    private String TotalTrasladosBaseIVAExento;
    private String MontoTotalPagos;

    /**
     * Leaves every field null; callers populate the bean through the setters afterwards.
     */
    public BeanComplementoPagosTotales() {
    }

    public String getFolioErp() {
        return folioErp;
    }

    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }

    public String getTotalRetencionesIVA() {
        return TotalRetencionesIVA;
    }

    public void setTotalRetencionesIVA(String TotalRetencionesIVA) {
        this.TotalRetencionesIVA = TotalRetencionesIVA;
    }

    public String getTotalRetencionesISR() {
        return TotalRetencionesISR;
    }

    public void setTotalRetencionesISR(String TotalRetencionesISR) {
        this.TotalRetencionesISR = TotalRetencionesISR;
    }

    public String getTotalRetencionesIEPS() {
        return TotalRetencionesIEPS;
    }

    public void setTotalRetencionesIEPS(String TotalRetencionesIEPS) {
        this.TotalRetencionesIEPS = TotalRetencionesIEPS;
    }

    public String getTotalTrasladosBaseIVA16() {
        return TotalTrasladosBaseIVA16;
    }

    public void setTotalTrasladosBaseIVA16(String TotalTrasladosBaseIVA16) {
        this.TotalTrasladosBaseIVA16 = TotalTrasladosBaseIVA16;
    }

    public String getTotalTrasladosImpuestoIVA16() {
        return TotalTrasladosImpuestoIVA16;
    }

    public void setTotalTrasladosImpuestoIVA16(String TotalTrasladosImpuestoIVA16) {
        this.TotalTrasladosImpuestoIVA16 = TotalTrasladosImpuestoIVA16;
    }

    public String getTotalTrasladosBaseIVA8() {
        return TotalTrasladosBaseIVA8;
    }

    public void setTotalTrasladosBaseIVA8(String TotalTrasladosBaseIVA8) {
        this.TotalTrasladosBaseIVA8 = TotalTrasladosBaseIVA8;
    }

    public String getTotalTrasladosImpuestoIVA8() {
        return TotalTrasladosImpuestoIVA8;
    }

    public void setTotalTrasladosImpuestoIVA8(String TotalTrasladosImpuestoIVA8) {
        this.TotalTrasladosImpuestoIVA8 = TotalTrasladosImpuestoIVA8;
    }

    public String getTotalTrasladosBaseIVA0() {
        return TotalTrasladosBaseIVA0;
    }

    public void setTotalTrasladosBaseIVA0(String TotalTrasladosBaseIVA0) {
        this.TotalTrasladosBaseIVA0 = TotalTrasladosBaseIVA0;
    }

    public String getTotalTrasladosImpuestoIVA0() {
        return TotalTrasladosImpuestoIVA0;
    }

    public void setTotalTrasladosImpuestoIVA0(String TotalTrasladosImpuestoIVA0) {
        this.TotalTrasladosImpuestoIVA0 = TotalTrasladosImpuestoIVA0;
    }

    public String getTotalTrasladosBaseIVAExento() {
        return TotalTrasladosBaseIVAExento;
    }

    public void setTotalTrasladosBaseIVAExento(String TotalTrasladosBaseIVAExento) {
        this.TotalTrasladosBaseIVAExento = TotalTrasladosBaseIVAExento;
    }

    public String getMontoTotalPagos() {
        return MontoTotalPagos;
    }

    public void setMontoTotalPagos(String MontoTotalPagos) {
        this.MontoTotalPagos = MontoTotalPagos;
    }

    
    
}
