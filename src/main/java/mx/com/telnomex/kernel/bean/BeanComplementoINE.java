/*
 * Wraps a ready-made INE complement as a JDOM Element set through setComplementoIne.
 * getElementContent still returns null, so that element is reachable only through
 * getComplementoIne.
 */
package mx.com.telnomex.kernel.bean;

import mx.com.telnomex.kernel.InterfaceComplemento;

import org.jdom.Element;

public class BeanComplementoINE implements InterfaceComplemento {

	private Element complementoIne;
	public Element getElementContent(){
		return null;
	}
	
	/**
	 * @return the complementoIne
	 */
	public Element getComplementoIne() {
		return complementoIne;
	}

	/**
	 * @param complementoIne the complementoIne to set
	 */
	public void setComplementoIne(Element complementoIne) {
		this.complementoIne = complementoIne;
	}
	public Object getComplemento() {
		return this;
	}	
	
}
