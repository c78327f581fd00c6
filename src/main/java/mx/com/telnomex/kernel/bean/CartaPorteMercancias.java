/*
 * Holds the mercancías block: gross and net weight totals, the weight unit and the count of goods,
 * all strings, plus the list of CartaPorteMercancia. Nothing here sums the list or checks
 * numTotalMercancias against its size; the totals are stored as given.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Mercancías de la Carta Porte. La lista de mercancías empieza vacía.
 */
public class CartaPorteMercancias {

	private String pesoBrutoTotal;
	private String unidadPeso;
	private String pesoNetoTotal;
	private String numTotalMercancias;
	/**
	 * Starts as an empty ArrayList, so goods can be added through getMercancia on a new bean.
	 * Passing null to setMercancia brings back the null case.
	 */
	private ArrayList<CartaPorteMercancia> mercancia = new ArrayList<CartaPorteMercancia>();

	public String getPesoBrutoTotal() {
		return pesoBrutoTotal;
	}

	public void setPesoBrutoTotal(String pesoBrutoTotal) {
		this.pesoBrutoTotal = pesoBrutoTotal;
	}

	public String getUnidadPeso() {
		return unidadPeso;
	}

	public void setUnidadPeso(String unidadPeso) {
		this.unidadPeso = unidadPeso;
	}

	public String getPesoNetoTotal() {
		return pesoNetoTotal;
	}

	public void setPesoNetoTotal(String pesoNetoTotal) {
		this.pesoNetoTotal = pesoNetoTotal;
	}

	public String getNumTotalMercancias() {
		return numTotalMercancias;
	}

	public void setNumTotalMercancias(String numTotalMercancias) {
		this.numTotalMercancias = numTotalMercancias;
	}

	public ArrayList<CartaPorteMercancia> getMercancia() {
		return mercancia;
	}

	public void setMercancia(ArrayList<CartaPorteMercancia> mercancia) {
		this.mercancia = mercancia;
	}
}
