/*
 * Builds the settings screen, along with small helpers that apply a template preset and format an
 * #AARRGGBB overlay colour. SettingsScreen loads AppSettings once into remembered state and draws
 * from that snapshot. Each control writes back by copying the current settings, changing one value
 * and passing the copy to updateSettings. The logo preview is decoded off the main thread and
 * reloaded whenever the key from logoVersion(logoVersionState) changes; that state is passed to
 * the pick and delete handlers. The custom colour dialog keeps its four channels in local state
 * and hands a hex string on only when Apply is pressed. The private composables at the end lay out
 * the sections and rows.
 */
package com.norvonix.app.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvonix.app.R
import com.norvonix.app.i18n.mapTypeLabel
import com.norvonix.app.i18n.stringsFor
import com.norvonix.app.i18n.templateSubtitle
import com.norvonix.app.i18n.templateTitle
import com.norvonix.app.ui.theme.LightColors
import com.norvonix.app.ui.theme.LightTopBar
import com.norvonix.app.ui.theme.SectionCard
import com.norvonix.app.ui.theme.SectionDivider
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The template's position and its fields, as choosing it in Settings sets them. */
internal fun AppSettings.withTemplate(preset: TemplatePreset): AppSettings =
    copy(template = preset.id, stampPosition = preset.positionKey, fields = preset.fields)

/** #AARRGGBB, as the overlay colour is stored. */
internal fun argbHex(alpha: Int, red: Int, green: Int, blue: Int): String =
    String.format(Locale.US, "#%02X%02X%02X%02X", alpha, red, green, blue)

/** Every setting, each stored at once through updateSettings. */
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // SettingsRepository.load runs only on the first composition; after that, the screen reads the
    // state object and not the repository.
    val settingsState = remember { mutableStateOf(SettingsRepository.load(context)) }
    // s is the snapshot for this composition and is used for display; handlers call
    // currentSettings(settingsState) at click time, so they copy whatever settings are newest
    // then.
    val s = settingsState.value
    // Because strings follow s.language, changing the language recomposes the whole screen in the
    // other language.
    val strings = stringsFor(s.language)
    val logoVersionState = remember { mutableStateOf(0) }
    var showColorDialog by remember { mutableStateOf(false) }
    // PickVisualMedia returns null when the picker is cancelled, so only a real Uri starts
    // savePickedLogo; it runs in the screen's scope, which is cancelled when the screen leaves
    // composition.
    val pickLogoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { savePickedLogo(context, uri, strings, logoVersionState, settingsState) }
    }
    // The producer reruns each time the logoVersion key changes and decodes the stored file on
    // Dispatchers.IO; loadLogo returns null when no file exists, so logo stays null both before
    // the first load and with no logo.
    val logo by produceState<ImageBitmap?>(null, logoVersion(logoVersionState)) {
        value = withContext(Dispatchers.IO) { LogoStorage.loadLogo(context)?.asImageBitmap() }
    }

    Column(Modifier.fillMaxSize().background(LightColors.surface)) {
        LightTopBar(strings.settingsCustomizeTag, onBack)
        // weight(1f) lets the scrolling column take the height below the top bar.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Section(strings.settingsChooseTemplate, strings.settingsChooseTemplateSubtitle) {
                // A divider is drawn before every template row except the first.
                TEMPLATES.forEachIndexed { i, preset ->
                    if (i > 0) SectionDivider()
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // withTemplate replaces the template id, stampPosition and every field
                            // toggle with the preset's, so switches changed by hand below are
                            // overwritten; for example, choosing template 2 turns datetime,
                            // altitude and note off and keeps only address and gps on.
                            updateSettings(context, settingsState, currentSettings(settingsState).withTemplate(preset))
                        }.padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so the row's clickable handles the tap and the radio
                        // only shows selection, which compares the stored template id, not the
                        // list index.
                        RadioButton(selected = s.template == preset.id, onClick = null)
                        RowTexts(strings.templateTitle(preset.id), strings.templateSubtitle(preset.id), Modifier.padding(8.dp))
                    }
                }
            }
            Section(strings.overlayColorTitle, strings.overlayColorSubtitle) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // One listener serves every swatch, and each swatch passes its own hex.
                    val onHex = SettingsHexColorListener(settingsState, context)
                    OVERLAY_COLOR_PRESETS.forEach { hex ->
                        val selected = s.overlayBoxColor.equals(hex, ignoreCase = true)
                        Box(
                            Modifier.size(30.dp).clip(CircleShape).background(Color(parseColorOr(hex, 0)))
                                .border(if (selected) 3.dp else 1.dp, if (selected) LightColors.accent else LightColors.cardBorder, CircleShape)
                                .clickable { onHex(hex) },
                        )
                    }
                    // The Custom button only opens the dialog; nothing is stored until Apply is
                    // pressed there.
                    TextButton(onClick = { showColorDialog = true }) { Text(strings.overlayColorCustom) }
                }
            }
            Section(strings.settingsCameraSection) {
                // Each listener copies the current settings with one changed flag and stores the
                // copy at once.
                SwitchRow(strings.settingsCaptureSound, strings.settingsCaptureSoundSubtitle, s.captureSound, SettingsCaptureSoundListener(settingsState, context))
                SectionDivider()
                SwitchRow(strings.settingsSaveOriginal, strings.settingsSaveOriginalSubtitle, s.saveOriginal, SettingsSaveOriginalListener(settingsState, context))
            }
            Section(strings.settingsImageSection) {
                // The row shows the translated label for the stored map type, and a tap passes
                // control to the cycle action.
                ValueRow(strings.settingsMapType, strings.mapTypeLabel(s.mapType), SettingsMapTypeCycleAction(settingsState, context))
                SectionDivider()
                TextRow(strings.settingsCustomNote, s.customNote, strings.settingsCustomNotePlaceholder, CustomTextChanged(context, settingsState))
                TextRow(strings.settingsPersonName, s.personName, strings.settingsPersonNameSubtitle, SettingsPersonNameListener(settingsState, context))
            }
            Section(strings.settingsTagCardInfo) {
                val f = s.fields
                // toggle builds the same copy-and-store handler as the Settings*ToggleListener
                // classes, using the FieldToggles copy passed to it. Weather, wind, humidity and
                // pressure use toggle, and the other six flags use the listener classes; either
                // way, only the named flag changes and the rest of fields is kept.
                fun toggle(change: FieldToggles.(Boolean) -> FieldToggles): (Boolean) -> Unit = { value ->
                    updateSettings(context, settingsState, currentSettings(settingsState).let { it.copy(fields = it.fields.change(value)) })
                }
                SwitchRow(strings.fieldAddress, strings.fieldAddressSubtitle, f.address, SettingsAddressToggleListener(settingsState, context))
                SwitchRow(strings.fieldGps, strings.fieldGpsSubtitle, f.gps, SettingsGpsToggleListener(settingsState, context))
                SwitchRow(strings.fieldDateTime, null, f.datetime, SettingsDateTimeToggleListener(settingsState, context))
                SwitchRow(strings.fieldAltitude, null, f.altitude, SettingsAltitudeToggleListener(settingsState, context))
                SwitchRow(strings.fieldNote, strings.fieldNoteSubtitle, f.note, SettingsNoteToggleListener(settingsState, context))
                SwitchRow(strings.fieldWeather, strings.fieldWeatherSubtitle, f.weather, toggle { copy(weather = it) })
                SwitchRow(strings.fieldWind, null, f.wind, toggle { copy(wind = it) })
                SwitchRow(strings.fieldHumidity, null, f.humidity, toggle { copy(humidity = it) })
                SwitchRow(strings.fieldPressure, null, f.pressure, toggle { copy(pressure = it) })
                SwitchRow(strings.fieldLogo, strings.fieldLogoSubtitle, f.logo, SettingsLogoToggleListener(settingsState, context))
                SectionDivider()
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Copying the delegated logo into a plain local lets the null checks below
                    // smart-cast it, which a property read through a delegate cannot be.
                    val current = logo
                    if (current != null) {
                        Image(current, contentDescription = strings.logoSavedLabel, modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)))
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(if (current != null) strings.logoSavedLabel else strings.logoNoneSelected, color = LightColors.textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // The button only launches the system picker; the result comes back through
                    // pickLogoLauncher's callback above.
                    TextButton(onClick = SettingsPickLogoAction(pickLogoLauncher)) { Text(if (current != null) strings.logoChange else strings.logoChoose) }
                    // Delete is offered only while a decoded logo is on screen.
                    if (current != null) {
                        TextButton(onClick = SettingsDeleteLogoAction(context, strings, logoVersionState, settingsState)) {
                            Text(strings.detailDelete, color = LightColors.danger)
                        }
                    }
                }
            }
            Section(strings.settingsAppSection) {
                TextRow(strings.settingsAddressOverride, s.addressOverride, strings.settingsAddressOverrideSubtitle, SettingsAddressOverrideListener(settingsState, context))
                // The label is DATE_FORMAT_LABELS[dateFormatIndex], so the stored index must stay
                // within the three entries, which match DATE_FORMAT_PATTERNS by position.
                ValueRow(strings.settingsDateFormat, DATE_FORMAT_LABELS[s.dateFormatIndex], CycleDateFormat(context, settingsState))
                SectionDivider()
                // Any language value other than "en" is labelled as Indonesian.
                ValueRow(strings.settingsLanguage, if (s.language == "en") strings.languageEnglish else strings.languageIndonesian, ToggleLanguage(context, settingsState))
            }
            Section(strings.settingsAbout) {
                ValueRow(strings.settingsRateApp, strings.settingsRateAppSubtitle, OpenRatePage(context))
                SectionDivider()
                ValueRow(strings.settingsShareApp, strings.settingsShareAppSubtitle, ShareApp(context, strings))
                SectionDivider()
                // The privacy policy address comes from a string resource rather than from the
                // code.
                ValueRow(strings.settingsPrivacyPolicy, strings.settingsPrivacyPolicySubtitle, OpenPrivacyPolicy(context, context.getString(R.string.privacy_policy_url)))
            }
            // Every change is already stored, so Save only leaves the screen.
            Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text(strings.settingsSave) }
        }
    }

    if (showColorDialog) {
        // The dialog starts from the stored overlay colour, split into its four 0..255 channels.
        val start = parseColorOr(s.overlayBoxColor, 0)
        // These states have no keys and last only while the dialog is in composition; closing it
        // forgets them, so reopening starts again from the stored colour.
        val alpha = remember { mutableStateOf(android.graphics.Color.alpha(start)) }
        val red = remember { mutableStateOf(android.graphics.Color.red(start)) }
        val green = remember { mutableStateOf(android.graphics.Color.green(start)) }
        val blue = remember { mutableStateOf(android.graphics.Color.blue(start)) }
        // Recomputed on every recomposition from the four sliders; for example, alpha 255, red 16,
        // green 32 and blue 48 give #FF102030.
        val hex = argbHex(alpha.value, red.value, green.value, blue.value)
        AlertDialog(
            onDismissRequest = { showColorDialog = false },
            title = { Text(strings.overlayColorDialogTitle) },
            text = {
                Column {
                    // The preview box repaints as the sliders move because it is drawn from hex.
                    Box(Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(8.dp)).background(Color(parseColorOr(hex, 0))))
                    Text(hex, fontSize = 12.sp)
                    // Each entry pairs a label with its channel state and the listener that writes
                    // that channel.
                    listOf(
                        "A" to (alpha to CustomColorAlphaChangeListener(alpha)),
                        "R" to (red to CustomColorRedChangeListener(red)),
                        "G" to (green to CustomColorGreenChangeListener(green)),
                        "B" to (blue to CustomColorBlueChangeListener(blue)),
                    ).forEach { (label, channel) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(label, modifier = Modifier.width(20.dp))
                            // The Slider works in floats over 0 to 255, and each value is rounded
                            // before it reaches the listener, so 127.6 becomes 128.
                            Slider(
                                value = channel.first.value.toFloat(),
                                onValueChange = { channel.second(it.roundToInt()) },
                                valueRange = 0f..255f,
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = CustomColorApplyAction({ applied ->
                    SettingsHexColorListener(settingsState, context)(applied)
                    // The dialog closes only after the applied hex has been passed to
                    // SettingsHexColorListener.
                    showColorDialog = false
                }, hex)) { Text(strings.overlayColorApply) }
            },
            dismissButton = { TextButton(onClick = { showColorDialog = false }) { Text(strings.historyCancel) } },
        )
    }
}

/**
 * Draws a title, an optional subtitle, then the content inside a SectionCard column; a null
 * subtitle leaves that line out.
 */
@Composable
private fun Section(title: String, subtitle: String? = null, content: @Composable () -> Unit) {
    Text(title, color = LightColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 16.dp, bottom = 2.dp))
    if (subtitle != null) Text(subtitle, color = LightColors.textSecondary, fontSize = 11.sp)
    Spacer(Modifier.height(8.dp))
    SectionCard { Column { content() } }
}

/**
 * Draws the title with the subtitle under it; a null subtitle draws nothing below the title.
 */
@Composable
private fun RowTexts(title: String, subtitle: String?, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(title, color = LightColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        if (subtitle != null) Text(subtitle, color = LightColors.textSecondary, fontSize = 11.sp)
    }
}

/**
 * The whole row is toggleable and the Switch has no handler of its own, so a tap anywhere flips
 * the value once, through onChange.
 */
@Composable
private fun SwitchRow(title: String, subtitle: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowTexts(title, subtitle, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * The title sits on the left and the value, in the accent colour, on the right; a tap anywhere on
 * the row calls onClick.
 */
@Composable
private fun ValueRow(title: String, value: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = LightColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Text(value, color = LightColors.accent, fontSize = 12.sp)
    }
}

/**
 * The field shows only value and reports each edit through onChange, so typed text appears only
 * once the caller stores it and recomposes.
 */
@Composable
private fun TextRow(label: String, value: String, hint: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        placeholder = { Text(hint) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(12.dp),
    )
}
