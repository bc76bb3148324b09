package com.dalsazo.core.utils

/**
 * Tells the issuing bank of a card from the leading digits (the BIN) of its number.
 */
object BankUtil {

    /** BIN prefix → bank name, for the main Chinese banks. */
    private val BANK_BINS = linkedMapOf(
        "工商银行" to listOf("622202", "622208", "621225", "621226", "621558", "620200", "955880", "370246", "427018"),
        "农业银行" to listOf("622848", "622845", "622841", "622846", "621282", "621336", "103000", "955991"),
        "中国银行" to listOf("621661", "621663", "621660", "456351", "601382", "621756", "621785", "622760"),
        "建设银行" to listOf("621700", "622700", "621284", "622280", "436742", "436745", "621081", "622676"),
        "交通银行" to listOf("622260", "622262", "622258", "622261", "601428", "405512"),
        "招商银行" to listOf("621483", "621485", "622580", "622588", "622575", "410062", "439225", "955555"),
        "邮储银行" to listOf("621098", "622150", "622151", "622188", "621799", "620062"),
        "中信银行" to listOf("621768", "622690", "622691", "433670", "442729"),
        "光大银行" to listOf("622660", "622662", "621489", "406254", "425862"),
        "民生银行" to listOf("622615", "622617", "622622", "621691", "415599"),
        "浦发银行" to listOf("622521", "622522", "621792", "456418", "404738"),
        "兴业银行" to listOf("622909", "622908", "438588", "451289"),
        "平安银行" to listOf("622155", "622156", "622298", "621626", "412962"),
        "华夏银行" to listOf("622630", "622631", "621222", "539867"),
        "广发银行" to listOf("622568", "621462", "685800", "406365")
    )

    /**
     * The bank whose BIN starts [cardNo], or "" while no known BIN matches (e.g. fewer than six
     * digits typed yet).
     */
    fun getNameOfBank(cardNo: String): String {
        for ((name, bins) in BANK_BINS) {
            if (bins.any { cardNo.startsWith(it) }) {
                return name
            }
        }
        return ""
    }
}
