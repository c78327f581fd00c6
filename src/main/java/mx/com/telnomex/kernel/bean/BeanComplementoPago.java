/*
 * Holds one payment of a payment complement: date, form, currency, optional exchange rate, amount,
 * and optional bank, account and payment-chain data. It also holds lists of related documents and
 * payment-level taxes. Every value, amounts and exchange rates included, is kept as a String, so
 * formatting and numeric checks are left to whoever fills or reads the bean. The bracketed notes
 * on the fields give occurrence and type or length, but nothing here enforces them, so a field
 * marked [1..1] may still be null.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComplementoPago {
	
	private String FechaPago;	    //[1..1]
	private String FormaDePagoP;	//[1..1]
	private String MonedaP;			//[1..1] c_Moneda
	private String TipoCambioP;		//[0..1] N (14,6)	
	private String Monto;			//[1..1] N (18,6)	
	private String NumOperacion;			//[0..1] AN (100)	
	private String RfcEmisorCtaOrd;//[0..1] AN (13)	
	private String NomBancoOrdExt;	//[0..1] AN (300)	
	private String CtaOrdenante;	//[0..1] AN (50)	
	private String RfcEmisorCtaBen;	//[0..1] AN (13)	
	private String CtaBeneficiario;	//[0..1] AN (150)	
	private String TipoCadPago;		//[0..1] AN (2)	
	private String CertPago;		//[0..1] B - 64	
	private String CadPago;			//[0..1] B - 64	
	private String SelloPago;		//[0..1] B - 64	
	/**
	 * Unlike the other fields, id carries no bracketed note, so it has no stated occurrence or
	 * format.
	 */
	private String id;
	
	/**
	 * Both lists are kept by reference as passed to their setters. They stay null until set, and
	 * changes made through a getter's result show up in this bean.
	 */
	private ArrayList<BeanComplementoPagoRelacionados> ComplementoPagoRelacionados;
	/**
	 * The element type names its fields like the document-level tax bean (BaseDR, ImpuestoDR,
	 * Tipo, and so on), even though these entries hang off the payment rather than a related
	 * document.
	 */
	private ArrayList<BeanComplementoPagosImpuestosP> ComplementoPagoImpuestosP;

	
	public ArrayList<BeanComplementoPagosImpuestosP> getComplementoPagoImpuestosP() {
		return ComplementoPagoImpuestosP;
	}
	public void setComplementoPagoImpuestosP(
			ArrayList<BeanComplementoPagosImpuestosP> complementoPagoImpuestosP) {
		ComplementoPagoImpuestosP = complementoPagoImpuestosP;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ArrayList<BeanComplementoPagoRelacionados> getComplementoPagoRelacionados() {
		return ComplementoPagoRelacionados;
	}
	public void setComplementoPagoRelacionados(
			ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados) {
		ComplementoPagoRelacionados = complementoPagoRelacionados;
	}
	public String getFechaPago() {
		return FechaPago;
	}
	public void setFechaPago(String fechaPago) {
		FechaPago = fechaPago;
	}
	public String getFormaDePagoP() {
		return FormaDePagoP;
	}
	public void setFormaDePagoP(String formaDePagoP) {
		FormaDePagoP = formaDePagoP;
	}
	public String getMonedaP() {
		return MonedaP;
	}
	public void setMonedaP(String monedaP) {
		MonedaP = monedaP;
	}
	public String getTipoCambioP() {
		return TipoCambioP;
	}
	public void setTipoCambioP(String tipoCambioP) {
		TipoCambioP = tipoCambioP;
	}
	public String getMonto() {
		return Monto;
	}
	public void setMonto(String monto) {
		Monto = monto;
	}
	public String getNumOperacion() {
		return NumOperacion;
	}
	public void setNumOperacion(String numOperacion) {
		NumOperacion = numOperacion;
	}
	public String getRfcEmisorCtaOrd() {
		return RfcEmisorCtaOrd;
	}
	public void setRfcEmisorCtaOrd(String rfcEmisorCtaOrd) {
		RfcEmisorCtaOrd = rfcEmisorCtaOrd;
	}
	public String getNomBancoOrdExt() {
		return NomBancoOrdExt;
	}
	public void setNomBancoOrdExt(String nomBancoOrdExt) {
		NomBancoOrdExt = nomBancoOrdExt;
	}
	public String getCtaOrdenante() {
		return CtaOrdenante;
	}
	public void setCtaOrdenante(String ctaOrdenante) {
		CtaOrdenante = ctaOrdenante;
	}
	public String getRfcEmisorCtaBen() {
		return RfcEmisorCtaBen;
	}
	public void setRfcEmisorCtaBen(String rfcEmisorCtaBen) {
		RfcEmisorCtaBen = rfcEmisorCtaBen;
	}
	public String getCtaBeneficiario() {
		return CtaBeneficiario;
	}
	public void setCtaBeneficiario(String ctaBeneficiario) {
		CtaBeneficiario = ctaBeneficiario;
	}
	public String getTipoCadPago() {
		return TipoCadPago;
	}
	public void setTipoCadPago(String tipoCadPago) {
		TipoCadPago = tipoCadPago;
	}
	public String getCertPago() {
		return CertPago;
	}
	public void setCertPago(String certPago) {
		CertPago = certPago;
	}
	public String getCadPago() {
		return CadPago;
	}
	public void setCadPago(String cadPago) {
		CadPago = cadPago;
	}
	public String getSelloPago() {
		return SelloPago;
	}
	public void setSelloPago(String selloPago) {
		SelloPago = selloPago;
	}
	
}
