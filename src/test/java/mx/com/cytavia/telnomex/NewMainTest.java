/*
 * Runs NewMain.main end to end against a PacStandIn, using the example properties and invoice, and
 * checks the XML it writes. The properties file is copied first: its service URLs are pointed at
 * the PacStandIn port, and its output and license paths are moved into a temporary folder. The
 * copy is then passed to main as the first argument.
 */
package mx.com.cytavia.telnomex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pac.PacStandIn;

/**
 * The start as the README runs it: NewMain on the example invoice, in service mode.
 */
class NewMainTest {

    @Test
    void timbraLaFacturaDeEjemploYEscribeElXml(@TempDir Path salida) throws Exception {
        // Started before the properties are written, because its port goes into the service URLs.
        // It is stopped in the finally block even when main or an assertion fails.
        PacStandIn pac = PacStandIn.start(0, "xslt");
        try {
            Properties prop = new Properties();
            try (InputStream in = new FileInputStream("examples/telnomex.properties")) {
                prop.load(in);
            }
            for (String clave : new String[]{"timbrado.url", "timbrado.urlRecuperacion", "cancelacion.url"}) {
                // Only the ":8089" part of each URL is replaced. A URL without it keeps its old
                // port, and the run would not reach PacStandIn.
                prop.setProperty(clave, prop.getProperty(clave).replace(":8089", ":" + pac.getPort()));
            }
            prop.setProperty("carpetaSalida", salida.toString());
            // The license file path is moved into the temporary folder too, so the run writes
            // nothing outside it.
            prop.setProperty("licencias", salida.resolve("licencias.properties").toString());
            Path propiedades = salida.resolve("telnomex.properties");
            try (OutputStream out = new FileOutputStream(propiedades.toFile())) {
                prop.store(out, null);
            }

            NewMain.main(new String[]{propiedades.toString(), "FACTURA", "examples/factura.xml"});

            // A1.xml is read as UTF-8. If the file is missing, the read throws and the test fails
            // before the assertions.
            String xml = new String(Files.readAllBytes(salida.resolve("A1.xml")), "UTF-8");
            assertTrue(xml.contains("TimbreFiscalDigital"), xml);
            assertTrue(xml.contains("Serie=\"A\""), xml);
        } finally {
            pac.stop();
        }
    }
}
