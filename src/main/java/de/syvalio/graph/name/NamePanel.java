/*
 * Swing panel that embeds a JavaFX list of the NamePDU entries from NameLookup, each drawn as a
 * radio button, and records the one the user picks. The constructor adds a label and a JFXPanel
 * and calls NameLookup.values() to fill the observable list. It then schedules initFX and a
 * timeline on the FX thread; the timeline calls values() again so newly bound entries reach the
 * list.
 */
package de.syvalio.graph.name;

import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;

import java.awt.Dimension;
import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class NamePanel extends JPanel {

	private class RadioListCell extends ListCell<NamePDU> {

		private RadioButton radioButton;

		/**
		 * Keeps the radio button in step when the list view changes this cell's selection.
		 */
		@Override
		public void updateSelected(boolean selected) {
			super.updateSelected(selected);
			radioButton.setSelected(selected);
		}

		@Override
		public void updateItem(NamePDU item, boolean empty) {
			super.updateItem(item, empty);

			if (!empty && item != null) {
				final String name;
				// Labels the entry of this process with translated text instead of its stored
				// name.
				if (Objects.equals(NameLookup.currentName(), item)) {
					name = Translator.translate("task.manager.newInstance");
				} else {
					name = item.getName();
				}
				// Each update builds a new button, so the old one leaves the toggle group first;
				// otherwise the group would keep buttons no longer shown.
				if (radioButton != null)
					radioButton.setToggleGroup(null);
				radioButton = new RadioButton(name);
				// Checking a radio button selects its item in the list, which in turn updates
				// selection.
				radioButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
					if (newValue)
						listView.getSelectionModel().select(item);
				});
				radioButton.setToggleGroup(group);
				// Restores the checked state for the item that was selected before this cell was
				// rebuilt.
				if (Objects.equals(item, selection))
					radioButton.setSelected(true);
				setGraphic(radioButton);
			} else {
				setText(null);
				setGraphic(null);
			}
		}
	}

	private static final long serialVersionUID = -4204371202068829114L;

	private NamePDU selection;
	private ToggleGroup group;

	private ListView<NamePDU> listView;

	private final Timeline timeline;

	public NamePanel() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(new JTranslatedLabel("task.manager.selectInstance"));

		final JFXPanel fxPanel = new JFXPanel();

		fxPanel.setPreferredSize(new Dimension(202, 252));

		add(fxPanel);

		// initial call for initial values
		NameLookup.values();

		// At 500 ms the keyframe calls NameLookup.values(), which reconciles the observable list
		// shown by the list view.
		timeline = new Timeline(
				new KeyFrame(Duration.millis(500), event -> NameLookup.values()));

		// group and listView are created in initFX on the FX thread, so cells that use them exist
		// only after this runs.
		Platform.runLater(() -> {
			initFX(fxPanel);
			timeline.play();
		});

	}

	private void initFX(JFXPanel fxPanel) {

		group = new ToggleGroup();

		ObservableList<NamePDU> names = NameLookup.observableList();

		listView = new ListView<>();
		listView.setPrefSize(200, 250);
		listView.setEditable(true);
		listView.setItems(names);
		listView.setCellFactory(param -> new RadioListCell());
		listView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			selection = newValue;
		});

		// Preselects the first entry, which also sets selection through the listener above.
		listView.getSelectionModel().select(0);

		final StackPane root = new StackPane();
		root.getChildren().add(listView);
		fxPanel.setScene(new Scene(root, 200, 250));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			timeline.stop();
		}
	}

	public NamePDU getSelection() {
		return selection;
	}


}
