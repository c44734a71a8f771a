package com.obrovan.utils

/**
 * Request parameters: sent as the JSON of this map in NetReq.Data (POST) or as the query (GET).
 */
class BaseParam : HashMap<String, String>()
