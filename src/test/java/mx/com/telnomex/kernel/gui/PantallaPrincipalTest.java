/*
 * Checks the status window, PantallaPrincipal, that TelnoMexManager.init() opens. Each window test
 * records the frames that exist before init() and picks out the new one with ventanaNueva, then
 * finds components by walking the tree with buscar. The first test holds two BeanCFDI monitors so
 * their rows stay in the JTable while it counts them, then releases them one at a time. The second
 * test drives the close-password dialog with a wrong password. The last test checks ModeloDatos on
 * its own, with no window. The opened windows are disposed in finally.
 */
package mx.com.telnomex.kernel.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.CellRendererPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import mx.com.telnomex.kernel.Escenario;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The status window that TelnoMexManager.init() shows with standalone=SI (runs under xvfb-run).
 */
class PantallaPrincipalTest {

    @TempDir
    Path carpeta;

    @Test
    void ventanaMuestraUnaFilaPorDocumentoEnCursoYElUltimoEstatus() throws Exception {
        File logo = carpeta.resolve("logo.png").toFile();
        // A 40 by 20 image makes an icon width of 40, which proves the label shows this file as
        // the logo.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
        Properties p = new Properties();
        p.setProperty("logo", logo.getPath());
        p.setProperty("contrasenaCierre", "secreta");
        // This snapshot lets ventanaNueva ignore frames left open by earlier tests.
        List<Frame> antes = Arrays.asList(Frame.getFrames());
        TelnoMexManager manager = new TelnoMexManager(p);
        manager.setCarpetaXSLT("xslt");
        Escenario.Manejador manejador = new Escenario.Manejador();
        manager.setManejadorDeEventos(manejador);
        manager.setManejadorLicencia(manejador);
        manager.init();
        PantallaPrincipal pp = ventanaNueva(antes);
        JTable tabla = buscar(pp, JTable.class, null);
        BeanCFDI a = Escenario.factura40("FACTURA", "V", "1", Escenario.empresa());
        BeanCFDI b = Escenario.factura40("NOTA", "V", "2", Escenario.empresa());
        try {
            assertTrue(pp.isShowing());
            assertEquals(40, buscar(pp, JLabel.class, true).getIcon().getIconWidth());
            // Each worker deregisters under its BeanCFDI's monitor, so its row stays while it is held.
            synchronized (a) {
                synchronized (b) {
                    assertTrue(manager.registraNuevoProceso(a));
                    assertTrue(manager.registraNuevoProceso(b));
                    // An empty invokeAndWait returns only after the events queued before it have
                    // run, so the table already shows both registrations.
                    SwingUtilities.invokeAndWait(() -> {});
                    assertEquals(2, tabla.getRowCount());
                    // Waiting on b releases only b's monitor while a stays held. Only b's worker
                    // can finish, which leaves a's row, FACTURA V 1.
                    b.wait(60000);
                }
                SwingUtilities.invokeAndWait(() -> {});
                assertEquals(1, tabla.getRowCount());
                // Columns 0, 1 and 2 hold the tipo, serie and folio of the document still running.
                assertEquals("FACTURA V 1", tabla.getValueAt(0, 0) + " " + tabla.getValueAt(0, 1) + " " + tabla.getValueAt(0, 2));
                a.wait(60000);
            }
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(0, tabla.getRowCount());
            // The status line names a's serie and folio, V 1, because a was released after b and
            // so finished last.
            assertTrue(buscar(pp, JLabel.class, false).getText().startsWith("CFDI V 1 (RFC " + Escenario.RFC_EMISOR + ") completado"));
            assertEquals(Arrays.asList("exito", "exito"), manejador.eventos);
        } finally {
            pp.dispose();
        }
    }

    @Test
    void contrasenaDeCierreErroneaDejaLaVentanaAbierta() throws Exception {
        Properties p = new Properties();
        p.setProperty("standalone", "SI");
        p.setProperty("contrasenaCierre", "secreta");
        List<Frame> antes = Arrays.asList(Frame.getFrames());
        new TelnoMexManager(p).init();
        PantallaPrincipal pp = ventanaNueva(antes);
        try {
            // The closing event is posted with invokeLater, so this thread stays free to look for
            // the password dialog while the close handler runs.
            SwingUtilities.invokeLater(() -> pp.dispatchEvent(new WindowEvent(pp, WindowEvent.WINDOW_CLOSING)));
            JDialog dialogo = null;
            // This polls up to 100 times at 50 ms, about five seconds, for the titled dialog to
            // show.
            for (int i = 0; i < 100 && dialogo == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && "Contraseña de cierre".equals(((JDialog) w).getTitle())) {
                        dialogo = (JDialog) w;
                    }
                }
            }
            assertNotNull(dialogo);
            JDialog d = dialogo;
            SwingUtilities.invokeAndWait(() -> {
                buscar(d, JPasswordField.class, null).setText("otra");
                // Setting the option pane's value to OK closes the dialog as pressing OK would,
                // here with the password "otra" instead of "secreta".
                buscar(d, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION);
            });
            // The flush lets the close handler finish before the test checks which windows still
            // show.
            SwingUtilities.invokeAndWait(() -> {});
            assertFalse(d.isShowing());
            assertTrue(pp.isShowing());
        } finally {
            pp.dispose();
        }
    }

    @Test
    void modeloQuitaSoloLaFilaDelDocumentoTerminado() {
        ModeloDatos modelo = new ModeloDatos();
        String[] fila = {"FACTURA", "V", "9"};
        // After one setRow the model holds two rows and the new one is at index 1, so it already
        // held a row. Folio "10" does not match fila's "9", so that removal leaves both rows.
        modelo.setRow(fila);
        modelo.removeRow(new String[]{"FACTURA", "V", "10"});
        assertEquals(2, modelo.getRowCount());
        assertEquals("9", modelo.getValueAt(1, 2));

        modelo.removeRow(new String[]{null, null, null});
        // After these three removals no row is left. The second removal of fila, already gone,
        // must not fail or change the count.
        modelo.removeRow(fila);
        modelo.removeRow(fila);
        assertEquals(0, modelo.getRowCount());
        assertEquals(3, modelo.getColumnCount());
    }

    private static PantallaPrincipal ventanaNueva(List<Frame> antes) throws Exception {
        // The flush lets the frame that init() created be registered before Frame.getFrames() is
        // read.
        SwingUtilities.invokeAndWait(() -> {});
        for (Frame f : Frame.getFrames()) {
            if (f instanceof PantallaPrincipal && !antes.contains(f)) {
                return (PantallaPrincipal) f;
            }
        }
        throw new AssertionError("init() no mostro PantallaPrincipal");
    }

    /** The first component of the class; for a JLabel, conIcono picks the logo (true) or the status line (false). */
    private static <T extends Component> T buscar(Container c, Class<T> clase, Boolean conIcono) {
        for (Component hijo : c.getComponents()) {
            // conIcono must be null unless clase is JLabel or a subclass, since any match is then
            // cast to JLabel.
            if (clase.isInstance(hijo) && (conIcono == null || conIcono == (((JLabel) hijo).getIcon() != null))) {
                return clase.cast(hijo);
            }
            // CellRendererPane is skipped because a JTable keeps its renderer components there,
            // and their labels would otherwise be found before the window's own.
            if (hijo instanceof Container && !(hijo instanceof CellRendererPane)) {
                T t = buscar((Container) hijo, clase, conIcono);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
