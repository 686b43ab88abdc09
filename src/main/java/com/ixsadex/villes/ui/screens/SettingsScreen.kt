/*
 * Builds a settings screen: a scaffold with a back-only top bar and a scrolling column of sections
 * whose rows read and write the theme, seasonal-gap and detailed-view preferences in the app's
 * DataStore. The screen keeps local mirrors of those three preferences, refreshed by a collector,
 * and row clicks write a new value back to the store, so the UI changes only after the store emits
 * again. The appearance row opens a modal bottom sheet holding a radio group that writes the
 * chosen theme. SettingSection, SettingItem, CheckedSettingItem and SimpleSelectableItem stack as
 * layers: sections hold items, each item is drawn inside a transparent clickable card, and the
 * checkbox variant only presets SettingItem's flags.
 */
package com.ixsadex.villes.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.navigation.NavController
import com.ixsadex.villes.MainActivity
import com.ixsadex.villes.WeatherApplication
import com.taltator.addapptr.ManagedConsent
import com.ixsadex.villes.R
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.components.joinBeta
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(controller: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()


    // These three states mirror stored preferences and hold their defaults until the collector
    // below receives its first emission.
    val useGap = remember { mutableStateOf(false) }
    val useDetailedView  = remember { mutableStateOf(false) }
    val useTheme = remember { mutableStateOf("system") }

    //Listen settings
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once and keeps running for as long as the screen
        // is composed; every emission overwrites all three mirrors, missing keys falling back to
        // "system" or false.
        context.getDataStore().data.collect { preferences ->
            useTheme.value = preferences[stringPreferencesKey("theme")] ?: "system"
            useGap.value = preferences[booleanPreferencesKey("use_gap")] ?: false
            useDetailedView.value = preferences[booleanPreferencesKey("use_detailed_view")] ?: false
        }
    }

    // && binds tighter than ||, so the screen is dark when the theme is "dark", or when it is
    // "system" and the device is dark; for example, "light" on a dark device gives white.
    val isDarkModeOn = isSystemInDarkTheme()

    val background = if( isDarkModeOn && useTheme.value == "system" || useTheme.value == "dark") {
        Color(0xFF051F3E)
    } else Color.White

    Scaffold(
        topBar = { TopBar(controller) },
        containerColor = background,
    ){
        // Remembered inside the scaffold content, so the sheet's visibility lives only as long as
        // this screen.
        val showBottomSheet = remember { mutableStateOf(false) }

        if (showBottomSheet.value) BottomSheet(
            currentTheme = useTheme.value,
            onDismiss = { showBottomSheet.value = false }
        )

        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
        ) {
            SettingSection(title = stringResource(R.string.settings_section_user)) {

                SettingItem(
                    text = stringResource(R.string.settings_appearance),
                    vector = Icons.Default.DarkMode,
                    onClick = { showBottomSheet.value = true },
                )

                CheckedSettingItem(
                    text = "Ecart saisonnier dans le tableau à 15j",
                    checked = useGap.value,
                    showSpacer = true,
                    onClick = {
                        scope.launch {
                            // Writes the negation of the mirrored value; the checkbox flips only
                            // when the collector above sees the stored change and updates useGap.
                            context.getDataStore().edit { settings ->
                                settings[booleanPreferencesKey("use_gap")] = !useGap.value
                            }
                        }
                    },
                    vector = Icons.Default.Thermostat
                )

                CheckedSettingItem(
                    text = "Vue détaillée dans le tableau à 15j",
                    checked = useDetailedView.value,
                    showSpacer = true,
                    onClick = {
                        scope.launch {
                            // Same toggle pattern as the gap row, using the use_detailed_view key.
                            context.getDataStore().edit { settings ->
                                settings[booleanPreferencesKey("use_detailed_view")] = !useDetailedView.value
                            }
                        }
                    },
                    vector = Icons.Default.Thermostat
                )

            }
            SettingSection(title = stringResource(R.string.settings_section_app)) {

                // Casts the context to MainActivity to reach the application; if managedConsent is
                // not a ManagedConsent, the as? cast yields null and editConsent is skipped.
                SettingItem(
                    text = "Gérer mes consentements publicitaires",
                    onClick = {

                        val activity = context as MainActivity
                        ((activity.application as WeatherApplication).managedConsent as? ManagedConsent)?.editConsent(activity)
                    },
                    vector = Icons.Default.Verified
                )

                SettingItem(
                    text = stringResource(R.string.settings_section_app_beta),
                    subtitle = stringResource(R.string.settings_section_app_beta_sub),
                    onClick = { joinBeta(context) },
                    vector = Icons.Default.Build
                )

                SettingItem(
                    text = stringResource(R.string.settings_section_user_app_version),
                    vector = Icons.Default.Info,
                    subtitle = "4.1.0 (153904005)"
                )
            }
        }
    }
}

@Composable
fun SettingSection(
    title: String,
    showTitle: Boolean = true,
    content: @Composable () -> Unit
) {

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // showTitle changes only the indent, never whether the title is drawn. 72dp matches item
        // text behind an icon: card 8 + row 8 + icon padding 8 + icon 24 + icon padding 8 + text
        // 16 = 72.
        val indented = if (showTitle) 72.dp else 24.dp
        Text(
            title,
            modifier = Modifier.padding(start = indented, top = 16.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        content()
        // Each section ends with a divider below its last item, including the single section
        // inside the bottom sheet.
        Divider()
    }
}

@Composable
fun SettingItem(
    text: String,
    subtitle: String? = null,
    @DrawableRes iconRes: Int = -1,
    icon: Painter? = null,
    vector: ImageVector? = null,
    showSpacer: Boolean = true,
    showCheckbox: Boolean = false,
    checkedValue: Boolean = false,
    onClick: (() -> Unit)? = null
) {

    // The vertical 4dp padding is applied first, then SimpleSelectableItem adds its own 8dp
    // horizontal padding to the same modifier.
    SimpleSelectableItem(
        modifier = Modifier.padding(vertical = 4.dp),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // An icon is drawn if any of the three sources is given. A resource id counts only
            // when greater than zero, so the -1 default and 0 both mean none.
            if (vector != null || icon != null || iconRes > 0) {
                // Priority is vector, then iconRes, then icon; icon!! is reached only when the
                // first two are absent, and the enclosing condition then guarantees icon is
                // non-null.
                Icon(
                    painter = if (vector != null) rememberVectorPainter(vector) else
                        if (iconRes > 0) painterResource(iconRes) else icon!!,
                    contentDescription = text,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            } else if (showSpacer) {
                // 40dp equals the icon's 8 + 24 + 8 footprint, so text in rows without an icon
                // lines up with text in rows that have one.
                Spacer(modifier = Modifier.width(40.dp))
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 12.dp),
                verticalArrangement = Arrangement.Center,
            ) {

                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = if (showSpacer) 16.dp else 8.dp)
                )

                // CheckedSettingItem never passes a subtitle, so checkbox rows are single-line.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(horizontal = if (showSpacer) 16.dp else 8.dp),
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )
                }
            }

            if (showCheckbox) {

                // The new checked value is ignored and onClick runs instead, so tapping the
                // checkbox and tapping the card both trigger the same store write; the box redraws
                // only when checkedValue changes.
                Checkbox(
                    checked = checkedValue,
                    onCheckedChange = { if (onClick != null) onClick() },
                    colors = CheckboxDefaults.colors()
                )
            }

        }

    }
}

@Composable
fun CheckedSettingItem(
    text: String,
    checked: Boolean,
    showSpacer: Boolean = false,
    @DrawableRes iconRes: Int = -1,
    icon: Painter? = null,
    vector: ImageVector? = null,
    onClick: () -> Unit
) {
    // Presets showCheckbox = true and forwards checked as checkedValue; note that this wrapper
    // defaults showSpacer to false, while SettingItem defaults it to true.
    SettingItem(
        text = text,
        iconRes = iconRes,
        icon = icon,
        vector = vector,
        showSpacer = showSpacer,
        showCheckbox = true,
        checkedValue = checked,
        onClick = { onClick() }
    )
}

@Composable
fun SimpleSelectableItem(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(horizontal = 8.dp),
    onClick: (() -> Unit)? = null,
    stroke: BorderStroke? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // With no onClick the card still uses its clickable form, with an empty action, so rows such
    // as the version row still respond to touch but do nothing.
    Card(
        onClick = onClick ?: {},
        modifier = modifier.padding(values),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = stroke,
        content = content
    )
}


/* **************************************
Top Bar
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(controller: NavController?){

    val context = LocalContext.current
    val state = LocalGlobalState.current

    // Reads the dark flag from the shared global state rather than from the theme mirrored by
    // SettingsScreen, so the bar and the page background are decided separately.
    val containerColor = if(state.useDarkTheme){
        Color(0xFF051F3E).copy(alpha = 0.8f)
    } else{
        MaterialTheme.colorScheme.primary.copy(alpha = 0.02f)
    }

    TopAppBar(
        title = {},
        navigationIcon = {

            IconButton(
                onClick = { controller?.popBackStack() }
            ) {
                Icon(Icons.Default.ArrowBack, "Retour")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor)

    )

}

/* ************************************************
Bottom Sheet
 ************************************************ */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    currentTheme: String = "system",
    onDismiss: () -> Unit ) {

    // Uses the default sheet state; the sheet is shown simply by being composed and removed when
    // the caller stops composing it.
    val sheetState = rememberModalBottomSheetState()

    // The second element of each pair is the value written to the store, and it must match the
    // strings SettingsScreen compares against ("system", "dark"); the first element is only the
    // visible label.
    val themes = listOf(
        "Système"  to "system" ,
        "Clair" to "light",
        "Sombre" to "dark"
    )

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    ModalBottomSheet(
        onDismissRequest = { onDismiss() },
        sheetState = sheetState,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {

        // showTitle = false still draws "Theme", only with the smaller 24dp indent.
        SettingSection(title = "Theme", showTitle = false) {

            RadioGroup(
                radioOptions = themes,
                initialValue = currentTheme,
                onChange = { theme ->
                    scope.launch {
                        // onDismiss runs right after the launch, without waiting for the edit;
                        // SettingsScreen's collector then updates useTheme and the background.
                        context.getDataStore().edit { settings ->
                            settings[stringPreferencesKey("theme")] = theme
                        }
                    }
                    onDismiss()
                }
            )
        }
    }
}


/* *******************************************
Radio Group
******************************************* */
@Composable
fun<T> RadioGroup(
    radioOptions: List<Pair<String, T>>,
    initialValue: T,
    onChange: (T) -> Unit
) {

    // remember has no key, so the selection is taken from initialValue only once; an initialValue
    // matching no option selects the first option, and an empty list makes radioOptions[0] throw.
    var selected by remember { mutableStateOf(radioOptions.find{ it.second == initialValue }?.second ?: radioOptions[0].second) }

    Column(
        modifier = Modifier.selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Every item receives the same current selection; the callback updates the local selection
        // before calling onChange, so the radio moves even if the caller ignores the change.
        radioOptions.forEach { (text,value) ->  RadioItem(text, value, selected) { newValue ->

            selected = newValue
            onChange(newValue)
        } }
    }
}

/**
 * Stateless row; whether it shows as selected comes only from comparing its value with
 * selectedValue using ==.
 */
@Composable private fun<T> RadioItem(label: String, value: T, selectedValue: T, onSelect: (T) -> Unit) {

    // The fixed 56dp height and the extra 8dp side padding are added before SimpleSelectableItem's
    // own 8dp, so each option is inset 16dp from the sheet edge.
    SimpleSelectableItem(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 8.dp)
            ,
        onClick = { onSelect(value) }
    ) {

        // SpaceBetween pushes the label to the start and the radio button to the end of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            Text(text = label)
            RadioButton(
                selected = (value == selectedValue),
                onClick = null // On laisse la Card gérer le clic
            )
        }
    }

}
