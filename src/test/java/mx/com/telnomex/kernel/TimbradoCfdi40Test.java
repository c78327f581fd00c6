package mx.com.telnomex.kernel;

import static mx.com.telnomex.kernel.Escenario.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.junit.jupiter.api.Test;

import pac.PacStandIn;

/**
 * Stamping a CFDI 4.0 through TelnoMexManager, Send and the PAC stand-in.
 */
class TimbradoCfdi40Test {

    @Test
    void timbraFacturaYEntregaElTimbre() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "A", "1", empresa()));

        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        assertTrue(cfdi.getUUID().matches("[0-9a-fA-F-]{36}"));
        assertNotNull(cfdi.getFechaTimbrado());
        assertNotNull(cfdi.getSelloSAT());
        assertTrue(cfdi.getCadenaOriginalTFD().startsWith("||1.1|" + cfdi.getUUID() + "|"), cfdi.getCadenaOriginalTFD());
        String xml = xml(cfdi.getComprobante());
        assertTrue(xml.contains("TimbreFiscalDigital"), xml);
        assertTrue(xml.contains("UUID=\"" + cfdi.getUUID() + "\""), xml);
        assertTrue(xml.contains("Sello=\"" + cfdi.getSelloCFD() + "\""), xml);
        assertTrue(xml.contains("Rfc=\"XOJI740919U48\""), xml);
    }

    @Test
    void documentoYaTimbradoSeRecupera() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        BeanCFDI primero = procesar(manager, factura40("FACTURA", "B", "7", empresa()));
        BeanCFDI segundo = procesar(manager, factura40("FACTURA", "B", "7", empresa()));

        assertEquals(Arrays.asList("exito", "exito"), manejador.eventos, segundo.getLog());
        assertEquals(primero.getUUID(), segundo.getUUID());
    }

    @Test
    void selloQueNoCorrespondeAlCertificadoTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        BEmpresa empresa = empresa();
        empresa.getCertificado().setCertificado(getClass().getResourceAsStream("/otro.cer").readAllBytes());
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "C", "1", empresa));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertEquals("302", cfdi.getRespuestaTimbrado().getCodigoResultado());
    }

    @Test
    void rfcReceptorInvalidoNoLlegaAlManejador() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura40("FACTURA", "D", "1", empresa());
        cfdi.getBeanComprobante().getBeanComprobanteReceptor().setRfc("XOJI74091");
        procesar(manager(manejador), cfdi);

        assertTrue(manejador.eventos.isEmpty());
        assertTrue(cfdi.getLog().contains("no valido para procesar"), cfdi.getLog());
    }

    @Test
    void contrasenaDeLlaveErroneaTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        BEmpresa empresa = empresa();
        empresa.getCertificado().setPass("otra");
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "E", "1", empresa));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertTrue(cfdi.getLog().contains("sello digital"), cfdi.getLog());
    }

    @Test
    void pacCaidoSeIntentaCincoVecesYTerminaSinExito() throws Exception {
        PacStandIn caido = iniciarPac();
        int puerto = caido.getPort();
        caido.stop();
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "F", "1", empresa(puerto)));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertEquals("0", cfdi.getRespuestaTimbrado().getCodigoResultado());
        assertTrue(cfdi.getLog().contains("Error de conexion"), cfdi.getLog());
    }

    @Test
    void estacionGuardaSuLicenciaBajoElRfcDeLaEmpresa() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura40("FACTURA", "G", "1", empresa());
        cfdi.getBeanComprobante().setNumEstacion("12");
        cfdi.getBeanComprobante().setCre("PL/1234/EXP/ES/2015");
        procesar(manager(manejador), cfdi);

        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        assertEquals(1, manejador.licencias.size());
        assertNotNull(manejador.licencias.getProperty(RFC_EMISOR));
    }

    @Test
    void registroSeNiegaAlLlegarAlMaximoDeProcesos() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        manager.setMAX_PROCESOS_CONCURRENTES(1);
        BeanCFDI primero = factura40("FACTURA", "H", "1", empresa());
        synchronized (primero) {
            assertTrue(manager.registraNuevoProceso(primero));
            assertFalse(manager.registraNuevoProceso(factura40("FACTURA", "H", "2", empresa())));
            primero.wait(60000);
        }
        assertEquals(0, manager.getProcesosCorriendo());
    }
}
