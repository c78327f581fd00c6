/*
 * Receives the outcome of processing a BeanCFDI: success, failure, a cancellation together with
 * its acuse document, or a successful prefactura.
 */
package mx.com.telnomex.kernel;

import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.jdom.Document;

public interface InterfaceManejadorRespuesta {

    void manejarExitosamente(BeanCFDI beanCFDI);

    void manejarSinExito(BeanCFDI beanCFDI);
    
    void manejarCancelacion(BeanCFDI beanCFDI, Document Acuse);
    
    void manejarPreFacturaExito(BeanCFDI beanCFDI);
}
