/*
 * Supplies the app's user-visible text in two languages and the helpers that pick and format it.
 * ID_STRINGS and EN_STRINGS are built by passing every string positionally to AppStrings, so each
 * list must follow the constructor's parameter order, and the two lists must stay the same length
 * and aligned entry for entry. Adding a string means inserting it at the matching position in both
 * lists. Callers pass a language code to stringsFor and localeFor, then use the extension helpers
 * on the returned AppStrings to turn stored template ids and map-type keys into labels. Weather
 * labels skip AppStrings and are picked directly from the code and the language.
 */
package com.norvonix.app.i18n

import java.util.Locale

// Indonesian strings (the default language).
val ID_STRINGS = AppStrings(
    "Mencari sinyal GPS…",
    "GPS terkunci",
    "GPS lemah — coba di ruang terbuka",
    "Kembali ke template default",
    "Kembali ke template default?",
    "Pengaturan kartu tag (posisi, field yang tampil) akan direset ke template Bawah Lengkap.",
    "Ya, Reset",
    "Kamera dengan tag lokasi otomatis",
    "Lewati",
    "Lanjut",
    "Mulai",
    "Foto dengan Tag Lokasi Otomatis",
    "Setiap foto otomatis ditandai koordinat GPS presisi tinggi, alamat, dan waktu pengambilan — cocok untuk laporan lapangan, dokumentasi survei, atau bukti kunjungan.",
    "Kustomisasi Kartu Tag",
    "Pilih template posisi kartu, nyalakan info cuaca, tambahkan logo perusahaan, dan atur sendiri field apa saja yang tampil di foto.",
    "Kelola & Bagikan Riwayat",
    "Cari, filter, dan beri judul foto-foto tersimpan. Lihat lokasi di peta, dapatkan petunjuk arah, dan bagikan langsung dari galeri riwayat.",
    "Foto tersimpan dengan tag lokasi",
    "Gagal menyimpan foto",
    "Menunggu lokasi…",
    "Catatan: ",
    "Koleksi",
    "Data Peta",
    "Default",
    "Template",
    "Alamat tidak ditemukan",
    "Lokasi Tanpa Nama",
    "satelit",
    "m dpl",
    "Riwayat",
    "Belum ada foto tersimpan.\nJepret dulu dari layar kamera.",
    "Koordinat tidak tersedia",
    "Tersimpan",
    "Lihat Detail",
    "Batal",
    "Cari nama tempat atau alamat…",
    "Semua",
    "Hari Ini",
    "Minggu Ini",
    "Bulan Ini",
    "Tidak ada foto yang cocok dengan filter ini.",
    "Edit Judul",
    "Judul Foto",
    "Contoh: Meteran listrik lantai 2",
    "Simpan",
    "Hapus Judul",
    "Judul disimpan",
    "Gagal menyimpan judul",
    "Judul dihapus",
    "Warna Kotak Overlay",
    "Latar kotak GPS & kartu tag di layar kamera",
    "Kustom",
    "Pilih Warna Kustom",
    "Terapkan",
    "Detail Foto",
    "Nama Tempat",
    "Alamat",
    "Koordinat",
    "Ketinggian",
    "Waktu",
    "Petugas",
    "Cuaca",
    "Angin",
    "Kelembapan",
    "Tekanan udara",
    "Tidak tersedia",
    "Memuat metadata…",
    "Bagikan",
    "Bagikan foto",
    "Hapus",
    "Menghapus…",
    "Foto dihapus",
    "Gagal menghapus foto",
    "Petunjuk Arah",
    "Peta tidak tersedia — foto ini tidak punya data koordinat",
    "Tidak ada aplikasi peta yang bisa dibuka",
    "Lokasi tidak tercatat",
    "Foto disimpan tanpa data lokasi",
    "Waktu tidak tercatat",
    "Kustomisasi Tag",
    "Pilih Template",
    "Posisi kartu titik GPS di foto",
    "Pengaturan Kamera",
    "Suara jepret",
    "Nyalakan/matikan suara saat memotret",
    "Simpan foto asli",
    "Simpan salinan tambahan tanpa tag lokasi",
    "Pengaturan Gambar",
    "Jenis Peta",
    "Catatan Kustom",
    "Contoh: cek ulang atap sisi utara",
    "Nama Petugas",
    "Nama yang tercatat di EXIF",
    "Info Kartu Tag",
    "Alamat",
    "Nama tempat & alamat lengkap",
    "Koordinat GPS",
    "Format DMS (derajat, menit, detik)",
    "Tanggal & waktu",
    "Ketinggian (altitude)",
    "Catatan / tagar",
    "Pakai teks dari \"Catatan Kustom\" di atas",
    "Cuaca",
    "Suhu & kondisi langit (Open-Meteo, gratis)",
    "Kecepatan angin",
    "Kelembapan udara",
    "Tekanan udara",
    "Logo kustom",
    "Tampilkan logo di kartu tag",
    "Belum terhubung ke API cuaca",
    "Fitur unggah logo belum tersedia",
    "Belum tersedia",
    "Belum ada logo dipilih",
    "Logo tersimpan",
    "Pilih Logo",
    "Ganti",
    "Logo tersimpan",
    "Gagal menyimpan logo",
    "Logo dihapus",
    "Pengaturan Aplikasi",
    "Alamat (override manual)",
    "Kosongkan untuk pakai hasil geocoding otomatis",
    "Format Tanggal",
    "Bahasa",
    "Indonesia",
    "English",
    "Tentang",
    "Beri Rating",
    "Buka halaman Play Store",
    "Bagikan Aplikasi",
    "Bagikan ke teman",
    "Bagikan NorvoNix",
    "Coba NorvoNix — kamera dengan tag lokasi otomatis: ",
    "Kebijakan Privasi",
    "Baca kebijakan privasi kami",
    "Simpan Pengaturan",
    "Bawah Lengkap",
    "Kartu penuh di bawah foto",
    "Bawah Ringkas",
    "Kartu kecil pojok kiri bawah",
    "Pita Atas",
    "Kartu memanjang di atas foto",
    "Normal",
    "Satelit",
    "Terrain",
    "Hybrid",
    "km/j",
)

// English strings, in the same order as the Indonesian set.
val EN_STRINGS = AppStrings(
    "Searching for GPS signal…",
    "GPS locked",
    "Weak GPS — try open sky",
    "Reverted to default template",
    "Reset to default template?",
    "The tag card settings (position, visible fields) will be reset to the Bottom Full template.",
    "Yes, Reset",
    "Camera with automatic location tagging",
    "Skip",
    "Next",
    "Get Started",
    "Photos with Automatic Location Tags",
    "Every photo is automatically tagged with high-precision GPS coordinates, address, and capture time — perfect for field reports, survey documentation, or visit proof.",
    "Customize the Tag Card",
    "Choose a card position template, turn on weather info, add your company logo, and pick exactly which fields appear on your photos.",
    "Manage & Share Your History",
    "Search, filter, and title your saved photos. View locations on a map, get directions, and share directly from your history gallery.",
    "Photo saved with location tag",
    "Failed to save photo",
    "Waiting for location…",
    "Note: ",
    "Gallery",
    "Map Data",
    "Default",
    "Template",
    "Address not found",
    "Unnamed Location",
    "satellites",
    "m asl",
    "History",
    "No photos saved yet.\nTake one from the camera screen.",
    "Coordinates unavailable",
    "Saved",
    "View Detail",
    "Cancel",
    "Search place name or address…",
    "All",
    "Today",
    "This Week",
    "This Month",
    "No photos match this filter.",
    "Edit Title",
    "Photo Title",
    "Example: 2nd floor electricity meter",
    "Save",
    "Clear Title",
    "Title saved",
    "Failed to save title",
    "Title cleared",
    "Overlay Box Color",
    "Background for the GPS & tag card box on the camera screen",
    "Custom",
    "Choose Custom Color",
    "Apply",
    "Photo Detail",
    "Place Name",
    "Address",
    "Coordinates",
    "Altitude",
    "Time",
    "Recorded by",
    "Weather",
    "Wind",
    "Humidity",
    "Air pressure",
    "Unavailable",
    "Loading metadata…",
    "Share",
    "Share photo",
    "Delete",
    "Deleting…",
    "Photo deleted",
    "Failed to delete photo",
    "Get Directions",
    "Map unavailable — this photo has no coordinate data",
    "No maps app available to open",
    "Location not recorded",
    "Photo saved without location data",
    "Time not recorded",
    "Customize Tag",
    "Choose Template",
    "GPS tag card position on the photo",
    "Camera Settings",
    "Shutter sound",
    "Turn the capture sound on/off",
    "Save original photo",
    "Also save an extra copy without the tag",
    "Image Settings",
    "Map Type",
    "Custom Note",
    "Example: recheck the north-side roof",
    "Officer Name",
    "Name recorded in the photo's EXIF",
    "Tag Card Info",
    "Address",
    "Place name & full address",
    "GPS Coordinates",
    "DMS format (degrees, minutes, seconds)",
    "Date & time",
    "Altitude",
    "Note / caption",
    "Uses the \"Custom Note\" text above",
    "Weather",
    "Temperature & sky condition (Open-Meteo, free)",
    "Wind speed",
    "Humidity",
    "Air pressure",
    "Custom logo",
    "Show logo on the tag card",
    "Not connected to a weather API yet",
    "Logo upload isn't available yet",
    "Not available",
    "No logo selected yet",
    "Logo saved",
    "Choose Logo",
    "Change",
    "Logo saved",
    "Failed to save logo",
    "Logo deleted",
    "App Settings",
    "Address (manual override)",
    "Leave blank to use automatic geocoding",
    "Date Format",
    "Language",
    "Indonesian",
    "English",
    "About",
    "Rate App",
    "Open the Play Store page",
    "Share App",
    "Share with friends",
    "Share NorvoNix",
    "Try NorvoNix — a camera with automatic location tagging: ",
    "Privacy Policy",
    "Read our privacy policy",
    "Save Settings",
    "Bottom Full",
    "Full-width card at the bottom",
    "Bottom Compact",
    "Small card, bottom-left corner",
    "Top Banner",
    "Wide banner across the top",
    "Normal",
    "Satellite",
    "Terrain",
    "Hybrid",
    "km/h",
)

/**
 * Only the exact code "en" selects English. Any other value, such as "EN" or "en-US", falls back
 * to the Indonesian set, so Indonesian is what an unknown or unrecognized preference produces.
 */
fun stringsFor(languageCode: String): AppStrings =
    if (languageCode == "en") EN_STRINGS else ID_STRINGS

/**
 * Uses the same exact "en" test as stringsFor, so for any given code the strings and the Locale
 * used for formatting agree on the language. Every non-"en" code gets the Indonesian language with
 * region ID.
 */
fun localeFor(languageCode: String): Locale =
    if (languageCode == "en") Locale.ENGLISH else Locale("in", "ID")

// Helpers to turn a template id / map-type key into its
// display title + subtitle in the currently selected language.
fun AppStrings.templateTitle(id: Int): String = when (id) {
    // Only ids 2 and 3 have their own branches. Id 1 and any other value, such as 0, a negative
    // number or an id 4 that has no branch yet, fall through to the first template's title, so a
    // stored id that is out of range still yields a label instead of failing.
    2 -> templateTitle2
    3 -> templateTitle3
    else -> templateTitle1
}

/**
 * Mirrors templateTitle case for case, so a title and subtitle looked up with the same id always
 * come from the same template. A new template id needs a branch in both functions, or its subtitle
 * will silently come from the first template while its title does not.
 */
fun AppStrings.templateSubtitle(id: Int): String = when (id) {
    2 -> templateSubtitle2
    3 -> templateSubtitle3
    else -> templateSubtitle1
}

/**
 * Keys are compared case-sensitively. "satellite" maps to the satellite label, while "Satellite",
 * an empty key or any unrecognized key is shown with the normal map label.
 */
fun AppStrings.mapTypeLabel(key: String): String = when (key) {
    "satellite" -> mapTypeSatellite
    "terrain" -> mapTypeTerrain
    "hybrid" -> mapTypeHybrid
    else -> mapTypeNormal
}

// Open-Meteo WMO weather interpretation code -> a short readable condition
// label, in the currently selected language.
fun weatherConditionLabel(code: Int, languageCode: String): String {
    // Uses the same exact "en" test as stringsFor. Every other code produces the Indonesian label,
    // so the condition text matches the language of the AppStrings set chosen for the same
    // preference.
    val en = languageCode == "en"
    // Each branch matches exact WMO interpretation codes rather than ranges, so unlisted values
    // between listed ones, such as 4 to 44, do not share a neighbour's label.
    return when (code) {
        // Codes 0 to 3 grade cloud cover, and each one keeps its own label, unlike the later
        // codes, where several values share one label.
        0 -> if (en) "Clear sky" else "Cerah"
        1 -> if (en) "Mainly clear" else "Cerah berawan"
        2 -> if (en) "Partly cloudy" else "Berawan sebagian"
        3 -> if (en) "Overcast" else "Berawan"
        // Both fog codes, 45 and 48, give the same fog label, so the two fog variants cannot be
        // told apart in the text.
        45, 48 -> if (en) "Fog" else "Berkabut"
        // The drizzle intensities 51, 53 and 55 collapse into one label. For example, a code of 55
        // and a code of 51 both read as plain drizzle, with no intensity shown.
        51, 53, 55 -> if (en) "Drizzle" else "Gerimis"
        56, 57 -> if (en) "Freezing drizzle" else "Gerimis beku"
        61, 63, 65 -> if (en) "Rain" else "Hujan"
        66, 67 -> if (en) "Freezing rain" else "Hujan beku"
        // Code 77 is grouped with the snowfall codes 71, 73 and 75, so it is also shown with the
        // general snow label.
        71, 73, 75, 77 -> if (en) "Snow" else "Salju"
        80, 81, 82 -> if (en) "Rain showers" else "Hujan lebat"
        85, 86 -> if (en) "Snow showers" else "Hujan salju"
        // Only code 95 gives the plain thunderstorm label. Codes 96 and 99 are handled on the next
        // branch instead.
        95 -> if (en) "Thunderstorm" else "Badai petir"
        // Any code not listed, such as 4, 100 or a negative number, reaches the else branch and
        // yields an unknown-condition label rather than an error, so callers need not check the
        // code first.
        96, 99 -> if (en) "Thunderstorm with hail" else "Badai petir & hujan es"
        else -> if (en) "Unknown" else "Tidak diketahui"
    }
}
