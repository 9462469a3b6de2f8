/*
 * Builds a read-only panel that shows a project's characteristics in a four-column GridBagLayout:
 * labels sit in column 0, and values fill columns 1 to 3 or share a row with a second label and
 * value pair in columns 2 and 3. The constructor creates every component once, and setData later
 * fills them from a CharacteristicsType and a data location. A single GridBagConstraints object is
 * changed between adds, so each placement depends on the values left by the steps before it. The
 * sections are project data, client, contact details, the responsible person and remarks, and a
 * closing spacer.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ProjectForm extends JPanel
{
    /**
     * Serial Id.
     */
    private static final long serialVersionUID = -8356945607586933294L;

    // ------------ Members ----------------- //

    private final JLabel projectName;
    /**
     * Shares row two with the date pair.
     */
    private final JLabel projectNumber;
    /**
     * Shows the absolute path of the data location's file.
     */
    private final JLabel projectPath;

    private final JLabel customer;
    private final JLabel eMail;
    private final JLabel street;
    /**
     * Shown beside the "cityzip" label, in the same row as the street.
     */
    private final JLabel areaCode;
    private final JLabel phone;
    private final JLabel fax;

    /**
     * Multi-line text areas, unlike the single-line labels, for the responsible person and the
     * remarks.
     */
    private final JTextArea editor;
    private final JTextArea remarks;
    private final JLabel contactPerson;

    /**
     * Keeps its old text when setData receives no project date.
     */
    private final JLabel date;

    /**
     * Initializes form content.
     */
    public ProjectForm()
    {
        Border b = new EmptyBorder(20, 20, 20, 20);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Start values for all rows: no stretch weight, horizontal fill, and 4 px above and below
        // each cell.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.00;
        c.weighty = 0.00;
        c.ipadx = 8;
        c.ipady = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 4, 0);

        // A. Project information

        this.setLayout(layout);
        this.setBorder(b);

        c.gridwidth = 1;

        JLabel l1 = new JTranslatedLabel.Colon("project.name");
        this.add(l1);
        // Bold font at the label's own size, reused for the client heading.
        Font boldFont = new Font("Default", Font.BOLD, l1.getFont().getSize());
        l1.setFont(boldFont);

        c.gridx = 0;
        c.weightx = 0.000;
        c.gridwidth = 1;

        // Container.add first removes a component that is already a child, so this constrained add
        // decides where the label goes.
        this.add(l1, c);

        projectName = new JLabel();
        this.add(projectName);

        c.gridx = 1;
        c.weightx = 0.5;
        // The project name spans columns 1 to 3 because its row has no second pair.
        c.gridwidth = 3;
        this.add(projectName, c);

        JLabel l2 = new JTranslatedLabel.Colon("project.number");
        this.add(l2);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;
        this.add(l2, c);

        projectNumber = new JLabel();
        this.add(projectNumber);

        // gridwidth is still 1 from the label, so the number occupies only column 1 and leaves
        // columns 2 and 3 for the date.
        c.gridx = 1;
        c.weightx = 0.5;
        c.insets.left = 0;
        c.insets.right = 0;
        this.add(projectNumber, c);

        JLabel l12 = new JTranslatedLabel.Colon("date");
        l12.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(l12);

        c.gridx = 2;
        c.weightx = 0.000;
        c.gridwidth = 1;
        // A 12 px left gap sets the date label apart from the number, and 8 px on the right
        // separates it from its value.
        c.insets.left = 12;
        c.insets.right = 8;

        this.add(l12, c);

        date = new JLabel();

        c.gridx = 3;
        c.weightx = 0.5;
        c.gridwidth = 1;
        // Insets go back to 0 so that later value cells are not offset.
        c.insets.left = 0;
        c.insets.right = 0;

        this.add(date, c);

        JLabel casePath = new JTranslatedLabel.Colon("case.path");
        this.add(casePath);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(casePath, c);

        projectPath = new JLabel();
        this.add(projectPath);

        // gridwidth is still 1 here, so the path occupies column 1 only.
        c.gridx = 1;
        c.weightx = 0.5;
        c.insets.left = 0;
        c.insets.right = 0;
        this.add(projectPath, c);

        // B. Customer

        c.insets.top *= 3;

        // The top inset is now 12 px (4 times 3), which opens a gap before the client section.
        JLabel l3 = new JTranslatedLabel.Colon("client");
        this.add(l3);
        l3.setFont(boldFont);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.gridwidth = 1;

        this.add(l3, c);

        customer = new JLabel();
        this.add(customer);

        c.gridx = 1;
        // Weight 1.0 on full-width rows, against 0.5 on each value of a paired row.
        c.weightx = 1.0;
        c.gridwidth = 3;

        this.add(customer, c);

        // C. Contact

        c.insets.top = c.insets.bottom;

        // The top inset is back to 4 px, so the contact rows follow the client row closely.
        JLabel l4 = new JTranslatedLabel.Colon("contact");
        this.add(l4);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(l4, c);

        contactPerson = new JLabel();
        this.add(contactPerson);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 3;

        this.add(contactPerson, c);

        JLabel l5 = new JTranslatedLabel.Colon("street");
        this.add(l5);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(l5, c);

        street = new JLabel();
        this.add(street);

        c.gridx = 1;
        c.weightx = 0.5;

        this.add(street, c);

        JLabel l6 = new JTranslatedLabel.Colon("cityzip");
        l6.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(l6);

        // Second pair in the street row, placed with the same 12 px and 8 px gaps as the date.
        c.gridx = 2;
        c.weightx = 0.000;
        c.insets.left = 12;
        c.insets.right = 8;

        this.add(l6, c);

        areaCode = new JLabel();
        this.add(areaCode);

        c.insets.left = 0;
        c.insets.right = 0;
        c.gridx = 3;
        c.weightx = 0.5;

        this.add(areaCode, c);

        JLabel l7 = new JTranslatedLabel.Colon("phone");
        this.add(l7);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(l7, c);

        phone = new JLabel();
        this.add(phone);

        c.gridx = 1;
        c.weightx = 0.5;

        this.add(phone, c);

        JLabel l8 = new JTranslatedLabel.Colon("fax");
        l8.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(l8);

        c.gridx = 2;
        c.weightx = 0.000;
        c.insets.left = 12;
        c.insets.right = 8;

        this.add(l8, c);

        fax = new JLabel();
        this.add(fax);

        c.insets.left = 0;
        c.insets.right = 0;
        c.gridx = 3;
        c.weightx = 0.5;

        this.add(fax, c);

        JLabel l9 = new JTranslatedLabel.Colon("email");
        this.add(l9);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(l9, c);

        eMail = new JLabel();
        this.add(eMail);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 3;

        this.add(eMail, c);

        // D. Editor

        c.insets.top *= 3;

        // The top inset is 12 px again before this section, and the label is aligned to the top so
        // it lines up with the first line of the text area.
        JLabel l10 = new JTranslatedLabel.Colon("responsible");
        l10.setVerticalAlignment(SwingConstants.TOP);
        this.add(l10);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        // From here on cells fill both directions, so the text areas can grow in height.
        c.fill = GridBagConstraints.BOTH;

        this.add(l10, c);

        // Four visible rows; a column count of 0 leaves the width to the layout.
        editor = new JTextArea(4, 0);
        editor.setEditable(false);

        JScrollPane sp10 = new JScrollPane(editor);
        sp10.setBorder(BorderFactory.createEmptyBorder());
        // The maximum size is the text area's minimum size plus 2 px in height, and both scroll
        // panes use it.
        Dimension max = editor.getMinimumSize();
        max.height += 2;
        sp10.setMaximumSize(max);
        this.add(sp10);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 3;

        this.add(sp10, c);

        JLabel l11 = new JTranslatedLabel.Colon("remarks");
        l11.setVerticalAlignment(SwingConstants.TOP);
        this.add(l11);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.000;
        c.gridwidth = 1;

        this.add(l11, c);

        remarks = new JTextArea(4, 0);
        remarks.setEditable(false);

        JScrollPane sp11 = new JScrollPane(remarks);
        sp11.setMaximumSize(max);
        sp11.setBorder(BorderFactory.createEmptyBorder());
        this.add(sp11);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 3;

        this.add(sp11, c);

        // E. Spacer

        JComponent spacer = new JComponent()
        {
        };

        this.add(spacer);

        c.gridy++;
        c.gridx = 0;
        // The spacer takes all extra vertical space and keeps the rows at the top. gridwidth is
        // still 3, so it spans columns 0 to 2.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;

        this.add(spacer, c);
    }

    /**
     * Writes data into the GUI componentes.
     */
    public void setData(CharacteristicsType ct, IDataLocation dataLocation)
    {
        projectName.setText(ct.getProjectName());
        projectNumber.setText(ct.getProjectNumber());
        // Shows the full file system path, not just the file name.
        projectPath.setText(dataLocation.getFile().getAbsolutePath());

        contactPerson.setText(ct.getContactPerson());
        editor.setText(ct.getEditor());
        eMail.setText(ct.getEMail());
        areaCode.setText(ct.getAreaCode());
        customer.setText(ct.getCustomer());
        fax.setText(ct.getFax());
        phone.setText(ct.getPhone());
        remarks.setText(ct.getRemarks());
        street.setText(ct.getStreet());
        // A missing date leaves the date label as it was.
        String dateText = ct.getDateOfProject();
        if (dateText != null)
        {
            try
            {
                // A parsed date is shown as a medium localized date in the default locale; if
                // parsing fails, the raw string is shown instead.
                LocalDateTime dateTime = WufiUtils.parseDateTime(ct.getDateOfProject());
                dateText = dateTime.format( DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) );
            }
            catch (DateTimeParseException e)
            {
                dateText = ct.getDateOfProject();
            }
            date.setText(dateText);
        }
    }
}
