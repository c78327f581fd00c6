package mx.com.telnomex.kernel.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mx.com.telnomex.kernel.TelnoMexManager;

/**
 * Main window of the kernel: the company logo, the table of documents in progress (tipo de
 * documento, serie, folio) and a status line. The workers call agregarLinea, removerLinea and
 * setEstatus from their own threads, so those changes are passed to the Swing thread. Closing the
 * window asks for the close password; only contrasenaCierre ends the program.
 */
public class PantallaPrincipal extends JFrame {

    private String contrasenaCierre;
    private TelnoMexManager manager;
    private ModeloDatos modelo;
    private JLabel lblEstatus = new JLabel(" ");
    private JLabel lblLogo = new JLabel();
    private JTable tabla = new JTable();

    public PantallaPrincipal() {
        super("Kernel de timbrado");
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(lblLogo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
        getContentPane().add(lblEstatus, BorderLayout.SOUTH);
        setSize(500, 400);
        setLocationRelativeTo(null);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                pedirContrasenaCierre();
            }
        });
    }

    /**
     * Shows a JOptionPane with a JPasswordField. Only OK with the text equal to contrasenaCierre
     * ends the program; any other text, Cancel or closing the dialog leaves the window open.
     */
    private void pedirContrasenaCierre() {
        JPasswordField campo = new JPasswordField(15);
        int opcion = JOptionPane.showConfirmDialog(this, campo, "Contraseña de cierre",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (opcion == JOptionPane.OK_OPTION && contrasenaCierre != null
                && contrasenaCierre.equals(new String(campo.getPassword()))) {
            System.exit(0);
        }
    }

    public void setContrasenaCierre(String contrasenaCierre) {
        this.contrasenaCierre = contrasenaCierre;
    }

    public void setManager(TelnoMexManager manager) {
        this.manager = manager;
    }

    public void setEstatus(final String mensaje) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                lblEstatus.setText(mensaje);
            }
        });
    }

    public void setTabla() {
        this.modelo = new ModeloDatos();
        this.tabla.setModel(this.modelo);
    }

    public void agregarLinea(final String[] linea) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                modelo.setRow(linea);
            }
        });
    }

    public void removerLinea(final String[] linea) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                modelo.removeRow(linea);
            }
        });
    }

    public void setLogoImage(String path) {
        lblLogo.setIcon(new ImageIcon(path));
        getContentPane().revalidate();
    }
}
