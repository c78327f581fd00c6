package mx.com.telnomex.kernel;

/**
 * Extra data attached to a concept: a document type plus the complement object read into the
 * invoice's attribute tables.
 */
public interface InterfaceDatosComplementariosConcepto {
    /**
     *
     * @return el tipo de documento que nos indica el complemento;
     * por ejemplo astronomicos o fiscales
     */
   String getTipoDocumento();
   
   /**
    * 
    * @return el objeto complemento del cual se desea extraer 
    * los datos necesarios para colocar en las tablas de Attributos de la factura
    */
   Object getComplemento();
}
