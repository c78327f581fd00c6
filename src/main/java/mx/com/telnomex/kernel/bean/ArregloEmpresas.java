package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Las empresas que atiende el kernel, una lista de BEmpresa.
 */
public class ArregloEmpresas extends ArrayList<BEmpresa> {

	private static final long serialVersionUID = 1L;

}
