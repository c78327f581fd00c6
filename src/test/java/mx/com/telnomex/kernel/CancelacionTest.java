/*
 * Drives cancellations through a TelnoMexManager built by Escenario with a recording Manejador.
 * Each test checks the order of handler events, the acuse status or the log. One test cancels the
 * same stamped invoice twice, expecting status 201 and then 202. The others make the handler
 * throw, use a UUID that was never stamped, or use a UUID too short to be valid.
 */
package mx.com.telnomex.kernel;

import static mx.com.telnomex.kernel.Escenario.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * Cancelling a stamped CFDI through TelnoMexManager, ProcesoCancelador, NewCancel and the PAC
 * stand-in.
 */
class CancelacionTest {

    @Test
    void cancelaUnTimbradoYLuegoLoReportaCanceladoPreviamente() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        BEmpresa empresa = empresa();
        // The invoice is stamped first to get a UUID. That stamping adds "exito" to eventos, which
        // is why each later list starts with it.
        String uuid = procesar(manager, factura40("FACTURA", "K", "1", empresa)).getUUID();

        BeanCFDI cancelacion = procesar(manager, cancelacion(uuid, empresa));
        assertEquals(Arrays.asList("exito", "cancelacion"), manejador.eventos, cancelacion.getLog());
        // The first request comes back with 201 in the acuse's Folios element.
        assertEstatus(manejador, uuid, "201");

        cancelacion = procesar(manager, cancelacion(uuid, empresa));
        // A repeat request still reaches manejarCancelacion and adds a second "cancelacion", but
        // the status becomes 202.
        assertEquals(Arrays.asList("exito", "cancelacion", "cancelacion"), manejador.eventos, cancelacion.getLog());
        assertEstatus(manejador, uuid, "202");
        // Checks that no process still counts as running after both requests.
        assertEquals(0, manager.getProcesosCorriendo());
    }

    @Test
    void acuseQueElManejadorNoPuedeGuardarTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador() {
            @Override
            public void manejarCancelacion(BeanCFDI beanCFDI, org.jdom.Document Acuse) {
                // super runs first, so the event and acuse are recorded before the exception. That
                // is why "cancelacion" appears before "sinExito".
                super.manejarCancelacion(beanCFDI, Acuse);
                throw new IllegalStateException("base de datos no disponible");
            }
        };
        TelnoMexManager manager = manager(manejador);
        BEmpresa empresa = empresa();
        String uuid = procesar(manager, factura40("FACTURA", "K", "2", empresa)).getUUID();
        BeanCFDI cancelacion = procesar(manager, cancelacion(uuid, empresa));

        assertEquals(Arrays.asList("exito", "cancelacion", "sinExito"), manejador.eventos);
        // A failure raised after the acuse arrives shows up as result code "-1", with the
        // exception text in the log.
        assertEquals("-1", cancelacion.getRespuestaTimbrado().getCodigoResultado());
        assertTrue(cancelacion.getLog().contains("base de datos no disponible"), cancelacion.getLog());
    }

    @Test
    void uuidQueElPacNoTimbroTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        // This UUID was never stamped in this run, so the only event is "sinExito" and the log
        // carries status 205.
        BeanCFDI cancelacion = procesar(manager(manejador),
                cancelacion("0F3A6C2E-1B4D-4E5F-8A9B-0C1D2E3F4A5B", empresa()));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertTrue(cancelacion.getLog().contains("EstatusUUID: 205"), cancelacion.getLog());
    }

    @Test
    void uuidMalFormadoTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        // Far shorter than a UUID, so only "sinExito" is recorded, and the log says the UUID is
        // not valid.
        BeanCFDI cancelacion = procesar(manager(manejador), cancelacion("0F3A6C2E-1B4D", empresa()));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertTrue(cancelacion.getLog().contains("no tiene un UUID valido"), cancelacion.getLog());
    }

    /** A cancellation request (tipo in lower case, motive 02) for the UUID. */
    private static BeanCFDI cancelacion(String uuid, BEmpresa empresa) {
        BeanComprobante c = new BeanComprobante();
        // Serie and folio are fixed at K and 1 for every call, whatever invoice the UUID belongs
        // to; the UUID set below is what identifies it.
        c.setSerie("K");
        c.setFolio("1");
        c.setMotivoCancelacion("02");
        BeanComprobanteEmisor emisor = new BeanComprobanteEmisor();
        emisor.setRfc(RFC_EMISOR);
        c.setBeanComprobanteEmisor(emisor);
        c.setBeanComplementario(() -> "cancelacion");
        BeanCFDI cfdi = new BeanCFDI();
        cfdi.setBeanComprobante(c);
        cfdi.setEmpresa(empresa);
        cfdi.setUUID(uuid);
        return cfdi;
    }

    private static void assertEstatus(Manejador manejador, String uuid, String estatus) {
        // Folios and its children are looked up in the root's namespace. If the acuse used another
        // namespace, getChild would return null and the next line would throw
        // NullPointerException.
        Element folios = manejador.acuse.getRootElement().getChild("Folios", manejador.acuse.getRootElement().getNamespace());
        assertEquals(uuid, folios.getChildText("UUID", folios.getNamespace()));
        assertEquals(estatus, folios.getChildText("EstatusUUID", folios.getNamespace()));
    }
}
