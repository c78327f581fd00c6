package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * One document paid by a payment. Every value is a String, and none of the bracketed cardinality,
 * type or length notes are enforced.
 */
public class BeanComplementoPagoRelacionados {

	/**
	 * Id has no cardinality note and is separate from IdDocumento.
	 */
	private String Id;
	private String IdDocumento;	//[1..1]
	private String Serie;		//[0..1] AN (25)
	private String Folio;		//[0..1] AN (40)
	private String MonedaDR;	//[0..1] c_Moneda
	private String TipoCambioDR;//[0..1] N (14,6)	
	private String MetodoDePagoDR;//[1..1] c_MetodoPago
	private String NumParcialidad;//[0..1] N (3)	
	/**
	 * The three balances are stored independently, and nothing checks that ImpSaldoInsoluto equals
	 * ImpSaldoAnt minus ImpPagado. For 1000.00 prior and 400.00 paid, the caller supplies 600.00.
	 */
	private String ImpSaldoAnt;	//[1..1] N (18,6)	
	private String ImpPagado;	//[1..1] N (18,6)	
	private String ImpSaldoInsoluto;//[1..1] N (18,6)
	/**
	 * The bean accepts EquivalenciaDR regardless of MonedaP or MonedaDR. Whoever fills it must
	 * apply the present-or-omit condition.
	 */
	private String EquivalenciaDR;//Condicional Si MonedaP es diferente a MonedaDR entonces debe estar presente, de lo contrario debe omitirse.//[0..1] N (1,6)	
	private String ObjetoImpDR; //[1..1] c_ObjetoImp //01 No objeto de impuesto. //02 Sí objeto de impuesto. //03 Sí objeto del impuesto y no obligado al desglose. //04 Sí objeto del impuesto y no causa impuesto.
	/**
	 * The list is null until set. The getter returns the stored list, so changes made by callers
	 * show up here.
	 */
	private ArrayList<BeanComplementoPagoDocRelImpuesto> ImpuestosDR;//lista impuestos
	
	/***
	 * get Id
	 */
	public String getId() {
		return Id;
	}
	/***
	 * set Id
	 */
	public void setId(String id) {
		Id = id;
	}
	/***
	 * Impuesto get
	 */
	public ArrayList<BeanComplementoPagoDocRelImpuesto> getImpuestosDR() {
		return ImpuestosDR;
	}
	/***
	 * Impuesto set
	 */
	public void setImpuestosDR(
			ArrayList<BeanComplementoPagoDocRelImpuesto> impuestosDR) {
		ImpuestosDR = impuestosDR;
	}
	public String getObjetoImpDR() {
		return ObjetoImpDR;
	}
	public void setObjetoImpDR(String objetoImpDR) {
		ObjetoImpDR = objetoImpDR;
	}

	public String getEquivalenciaDR() {
		return EquivalenciaDR;
	}
	public void setEquivalenciaDR(String equivalenciaDR) {
		EquivalenciaDR = equivalenciaDR;
	}
	
	public String getIdDocumento() {
		return IdDocumento;
	}
	public void setIdDocumento(String idDocumento) {
		IdDocumento = idDocumento;
	}
	public String getSerie() {
		return Serie;
	}
	public void setSerie(String serie) {
		Serie = serie;
	}
	public String getFolio() {
		return Folio;
	}
	public void setFolio(String folio) {
		Folio = folio;
	}
	public String getMonedaDR() {
		return MonedaDR;
	}
	public void setMonedaDR(String monedaDR) {
		MonedaDR = monedaDR;
	}
	public String getTipoCambioDR() {
		return TipoCambioDR;
	}
	public void setTipoCambioDR(String tipoCambioDR) {
		TipoCambioDR = tipoCambioDR;
	}
	public String getMetodoDePagoDR() {
		return MetodoDePagoDR;
	}
	public void setMetodoDePagoDR(String metodoDePagoDR) {
		MetodoDePagoDR = metodoDePagoDR;
	}
	public String getNumParcialidad() {
		return NumParcialidad;
	}
	public void setNumParcialidad(String numParcialidad) {
		NumParcialidad = numParcialidad;
	}
	public String getImpSaldoAnt() {
		return ImpSaldoAnt;
	}
	public void setImpSaldoAnt(String impSaldoAnt) {
		ImpSaldoAnt = impSaldoAnt;
	}
	public String getImpPagado() {
		return ImpPagado;
	}
	public void setImpPagado(String impPagado) {
		ImpPagado = impPagado;
	}
	public String getImpSaldoInsoluto() {
		return ImpSaldoInsoluto;
	}
	public void setImpSaldoInsoluto(String impSaldoInsoluto) {
		ImpSaldoInsoluto = impSaldoInsoluto;
	}
	
	
}
