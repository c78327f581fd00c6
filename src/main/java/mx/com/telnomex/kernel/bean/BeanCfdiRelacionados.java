/*
 * Pairs a relation type with a list of related CFDI entries. Both values are stored and returned
 * exactly as given, with no copying or validation.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanCfdiRelacionados {

	private String TipoRelacion;
	/**
	 * Untyped list: nothing here enforces the element type, so readers must cast entries to
	 * whatever type the writer stored.
	 */
	private ArrayList	CfdiRElacionados;
	/***
	 * Tipo de Relacion
	 */
	public String getTipoRelacion() {
		return TipoRelacion;
	}
	public void setTipoRelacion(String tipoRelacion) {
		TipoRelacion = tipoRelacion;
	}
	/***
	 * Lista de CFDI relacionados
	 */
	public ArrayList getCfdiRElacionados() {
		return CfdiRElacionados;
	}
	public void setCfdiRElacionados(ArrayList cfdiRElacionados) {
		CfdiRElacionados = cfdiRElacionados;
	}
	
	
}
