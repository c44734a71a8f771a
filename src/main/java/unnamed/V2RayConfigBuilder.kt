package unnamed

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * V2Ray配置构建器
 * 负责构建Xray/V2Ray配置文件，优化DNS、分流和TLS设置
 */
object V2RayConfigBuilder {

    // DNS缓存，避免重复解析
    val resolvedIpCache = ConcurrentHashMap<String, Pair<List<String>, Long>>()


    /**
     * 构建VMess配置
     * @param address 服务器地址
     * @param port 端口
     * @param userId 用户ID
     * @param alterId 额外ID
     * @param security 加密类型
     * @param network 传输协议
     * @param path 路径
     * @param tls 是否启用TLS
     * @param allowInsecure 是否允许不安全证书
     * @param routingMode 路由模式
     * @return JSON配置字符串
     */
    fun buildVmessConfig(
        address: String,
        port: Int,
        userId: String,
        alterId: Int,
        security: String,
        network: String,
        path: String,
        tls: Boolean,
        allowInsecure: Boolean,
        routingMode: String
    ): String {
        // Assembles the whole VMess config in one JsonObject and adds the sections in a fixed
        // order: log, inbounds, outbounds, routing, stats, policy and finally dns. The dns section
        // comes from buildDnsForGlobal when routingMode is exactly "global" and from
        // buildDnsForRules for every other string. No argument is checked. address, userId,
        // security, network and path go into the JSON exactly as given, so an empty userId
        // produces an empty id field, not an error.
        val config = JsonObject()
        
        // 日志配置
        val logConfig = JsonObjectHelper.create("loglevel", "warning")
        config.add("log", logConfig)
        
        // Inbounds配置
        val inbounds = JsonArray()
        
        // SOCKS入站
        val socksInbound = JsonObject().apply {
            addProperty("port", 10808)
            addProperty("protocol", "socks")
            addProperty("listen", "127.0.0.1")
            
            val socksSettings = JsonObject().apply {
                // No authentication is required and UDP relay is on. userLevel 8 selects the level
                // "8" policy defined later in this method.
                addProperty("auth", "noauth")
                addProperty("udp", true)
                addProperty("userLevel", 8)
            }
            add("settings", socksSettings)
            
            // Sniffing reads the HTTP Host, TLS SNI or QUIC header of each connection, so
            // domain-based routing rules can match even when the client connected by IP. With
            // routeOnly false, the sniffed domain also replaces the destination used for the
            // outbound connection.
            val sniffing = JsonObject().apply {
                val destOverride = JsonArray().apply {
                    add("http")
                    add("tls")
                    add("quic")
                }
                add("destOverride", destOverride)
                addProperty("enabled", true)
                addProperty("routeOnly", false)
            }
            add("sniffing", sniffing)
        }
        
        // HTTP入站
        val httpInbound = JsonEntryHelper.appendAndStartNext(socksInbound, "tag", "socks", inbounds, socksInbound).apply {
            // JsonEntryHelper.appendAndStartNext is called with the SOCKS inbound, its "socks" tag
            // and the inbounds array. The object it returns is filled here as the HTTP listener on
            // the next local port.
            addProperty("port", 10809)
            addProperty("protocol", "http")
            addProperty("listen", "127.0.0.1")
            
            val httpSettings = JsonObject().apply {
                addProperty("userLevel", 8)
            }
            add("settings", httpSettings)
            
            addProperty("tag", "http")
        }
        // socksInbound is never added directly in this method; it is only handed to the helper
        // call above. The HTTP inbound is appended here.
        inbounds.add(httpInbound)
        config.add("inbounds", inbounds)
        
        // Outbounds配置
        val outbounds = JsonArray()
        
        // 代理出站
        val proxyOutbound = JsonObject().apply {
            // "proxy" is the tag that the routing rules and the dns-module rule below point at.
            addProperty("tag", "proxy")
            addProperty("protocol", "vmess")
            
            // 服务器配置
            val settings = JsonObject().apply {
                // There is one vnext server with one user. Its level 8 again refers to the level-8
                // policy. security is the cipher name from the caller, for example "auto" when the
                // config is built from a link that has no scy field.
                val vnextArray = JsonArray().apply {
                    val server = JsonObjectHelper.create("address", address).apply {
                        addProperty("port", port)
                        
                        val users = JsonArray().apply {
                            val user = JsonObjectHelper.create("id", userId).apply {
                                addProperty("alterId", alterId)
                                addProperty("security", security)
                                addProperty("level", 8)
                            }
                            add(user)
                        }
                        add("users", users)
                    }
                    add(server)
                }
                add("vnext", vnextArray)
            }
            add("settings", settings)
            
            // 流设置
            val streamSettings = JsonObject().apply {
                // network is written verbatim, and only "ws", "kcp" and "tcp" get a matching
                // settings block. For example, "grpc" gives a streamSettings with only network,
                // security and sockopt. path is used only by the "ws" branch.
                addProperty("network", network)
                // A true tls flag gives "tls"; false gives "none" and no tlsSettings block.
                addProperty("security", if (tls) "tls" else "none")
                
                when (network) {
                    "ws" -> {
                        val wsSettings = JsonObject().apply {
                            addProperty("path", path)
                        }
                        add("wsSettings", wsSettings)
                    }
                    "kcp" -> {
                        val kcpSettings = JsonObject().apply {
                            val header = JsonObject().apply {
                                addProperty("type", "none")
                            }
                            add("header", header)
                        }
                        add("kcpSettings", kcpSettings)
                    }
                    "tcp" -> {
                        val tcpSettings = JsonObject().apply {
                            val header = JsonObject().apply {
                                addProperty("type", "none")
                            }
                            add("header", header)
                        }
                        add("tcpSettings", tcpSettings)
                    }
                }
                
                // TLS设置
                if (tls) {
                    // tlsSettings is added only when tls is true. No serverName is set here,
                    // unlike the Trojan builders, which always write one. When the config comes
                    // from buildConfigFromVmessLink, allowInsecure is false.
                    val tlsSettings = JsonObject().apply {
                        addProperty("allowInsecure", allowInsecure)
                        addProperty("show", false)
                    }
                    add("tlsSettings", tlsSettings)
                }
                
                // sockopt设置
                val sockopt = JsonObject().apply {
                    // Happy Eyeballs options apply when the server name has several addresses.
                    // Attempts start 250 ms apart, at most 4 run at once, interleave 2 controls
                    // how attempts alternate between address families, and IPv6 is not tried
                    // first. Every proxy outbound in this object carries the same block.
                    val happyEyeballs = JsonObject().apply {
                        addProperty("interleave", 2)
                        addProperty("maxConcurrentTry", 4)
                        addProperty("prioritizeIPv6", false)
                        addProperty("tryDelayMs", 250)
                    }
                    add("happyEyeballs", happyEyeballs)
                }
                add("sockopt", sockopt)
            }
            add("streamSettings", streamSettings)
            
            // mux设置
            val mux = JsonObject().apply {
                // Multiplexing stays off and concurrency is written as -1. The same pair appears
                // in every proxy outbound built by this object.
                addProperty("enabled", false)
                addProperty("concurrency", -1)
            }
            add("mux", mux)
        }
        outbounds.add(proxyOutbound)
        
        // 直连出站
        val directOutbound = JsonObject().apply {
            // freedom sends traffic straight to its real destination from the device. The empty
            // settings object leaves every option at the core's defaults.
            addProperty("tag", "direct")
            addProperty("protocol", "freedom")
            
            val settings = JsonObject()
            add("settings", settings)
        }
        outbounds.add(directOutbound)
        
        // 阻断出站
        val blockOutbound = JsonObject().apply {
            // blackhole drops matched traffic. Response type http makes it answer an HTTP request
            // with an HTTP error reply instead of closing silently.
            addProperty("tag", "block")
            addProperty("protocol", "blackhole")
            
            val settings = JsonObject().apply {
                val response = JsonObject().apply {
                    addProperty("type", "http")
                }
                add("response", response)
            }
            add("settings", settings)
        }
        outbounds.add(blockOutbound)
        
        // Outbounds end up in the order proxy, direct, block. The core uses the first outbound for
        // traffic that no rule matches, so unmatched traffic goes to the proxy in every mode.
        config.add("outbounds", outbounds)
        
        // 路由配置
        val routing = JsonObject()

        
        // 路由规则
        val rules = JsonArray()
        
        // DNS相关规则（最优先）
        val domesticDns = JsonObject().apply {
            // This rule matches traffic coming from the DNS server tagged domestic-dns, which
            // buildDnsForRules creates in the mainland-bypass modes. That resolver's own queries
            // then leave through the direct outbound instead of the proxy.
            RoutingRuleHelper.addRule("domestic-dns", this, "inboundTag", "outboundTag", "direct")
        }
        // The helper receives the finished domestic-dns rule and the rules array. The object it
        // returns becomes the dns-module rule filled in below.
        val dnsModuleRule = JsonEntryHelper.appendAndStartNext(domesticDns, "type", "field", rules, domesticDns).apply {
            val inboundTags = JsonArray().apply {
                add("dns-module")
            }
            add("inboundTag", inboundTags)
            // Queries that the dns section sends itself (tag dns-module) go direct in the three
            // mainland-bypass modes and through the proxy otherwise. For example, "bypass-lan",
            // "global" or an unknown mode gives "proxy".
            addProperty("outboundTag", when(routingMode) {
                "bypass-mainland", "bypass-lan-mainland", "bypass-lan-china" -> "direct"
                else -> "proxy"
            })
            addProperty("type", "field")
        }
        rules.add(dnsModuleRule)
        
        // 按路由模式添加规则
        when(routingMode) {
            "global" -> {
                // In global mode, ads are blocked, private IPs go direct, and a rule covering
                // every port sends everything else to the proxy.
                rules.add(adBlockRule())
                rules.add(privateIpRule())
                rules.add(JsonObject().apply {
                    addProperty("type", "field")
                    addProperty("port", "0-65535")
                    addProperty("outboundTag", "proxy")
                })
            }
            "bypass-lan-mainland", "bypass-mainland", "bypass-lan-china" -> {
                // The ad rule comes first, so an ad domain that is also in the Chinese list is
                // still blocked. Chinese domains, Chinese IPs and private IPs then go direct.
                // Anything left falls to the first outbound, the proxy.
                rules.add(adBlockRule())
                rules.add(cnDomainRule())
                rules.add(cnIpRule())
                rules.add(privateIpRule())
            }
            "bypass-lan" -> {
                // bypass-lan keeps only ad blocking and direct routing for private IPs. Every
                // public destination, Chinese or not, reaches the proxy through the default
                // outbound.
                rules.add(adBlockRule())
                rules.add(privateIpRule())
            }
        }
        
        // 全局代理规则（最后）
        if (routingMode == "global") {
            rules.add(JsonObject().apply {
                addProperty("type", "field")
                addProperty("port", "0-65535")
                addProperty("outboundTag", "proxy")
            })
        }
        
        routing.add("rules", rules)
        // AsIs matches domain rules against the requested or sniffed name and does not resolve
        // names to test IP rules. geoip rules therefore only apply to connections whose
        // destination is already an IP.
        routing.addProperty("domainStrategy", "AsIs")
        config.add("routing", routing)
        
        // stats
        config.add("stats", JsonObject())
        
        // policy
        val policy = JsonObject().apply {
            // Policy level 8 is the level that both inbounds and the VMess user are set to. An
            // idle connection is closed after 300 s, a handshake gets 4 s, and a connection stays
            // open for 1 s after one direction has finished.
            val levels = JsonObject().apply {
                val level8 = JsonObject().apply {
                    addProperty("connIdle", 300)
                    addProperty("downlinkOnly", 1)
                    addProperty("handshake", 4)
                    addProperty("uplinkOnly", 1)
                }
                add("8", level8)
            }
            add("levels", levels)
            
            val system = JsonObject().apply {
                // These per-outbound traffic counters depend on the empty stats object added just
                // before the policy block.
                addProperty("statsOutboundUplink", true)
                addProperty("statsOutboundDownlink", true)
            }
            add("system", system)
        }
        config.add("policy", policy)
        
        // DNS配置（最后添加）
        if (routingMode == "global") {
            // The dns section goes last and never gets custom hosts here, because hostsMap is
            // null. The choice compares exact strings, so "Global" takes the rules branch.
            config.add("dns", buildDnsForGlobal(null))
        } else {
            config.add("dns", buildDnsForRules(routingMode, null))
        }
        
        // Gson writes members in insertion order, so the output lists log, inbounds, outbounds,
        // routing, stats, policy, dns. A new Gson instance is created on each call.
        return Gson().toJson(config)
    }
    
    /**
     * 根据服务器配置构建Xray配置
     * @param profile 服务器配置
     * @param routingMode 路由模式
     * @return JSON配置字符串或null
     */
    fun buildProfileConfig(profile: ServerProfile, routingMode: String): String? {
        // A profile with no server or no password produces null instead of a partial config, and
        // callers must handle that. When sni is null it falls back to the server name. The stored
        // port is used unchanged.
        val server = profile.server ?: return null
        val password = profile.password ?: return null
        val sni = profile.sni ?: server
        val isGlobalMode = routingMode == "global"

        // 解析失败时hosts的回退映射目标（与服务器地址相同）
        val dnsServer = server
        val port = profile.port
        
        // Both branches build the same SOCKS inbound, log section and Trojan/direct/block
        // outbounds. They differ only in the dns servers list and in the routing rules. Only the
        // exact string "global" picks the first branch; every other string, including unknown
        // ones, gets the rule-mode config.
        val configJson = if (isGlobalMode) {
            // 全局模式配置
            JsonObject().apply {
                // DNS配置 - 全局模式DNS
                val dnsConfig = JsonObject().apply {
                    // DNS hosts配置
                    val hosts = JsonObject().apply {
                        // A hosts entry whose value is a domain answers queries for googleapis.cn
                        // names with the addresses of googleapis.com.
                        addProperty("domain:googleapis.cn", "googleapis.com")

                        // These are fixed address lists for public DNS resolver host names. Names
                        // listed in hosts are answered from this table, so those resolvers can be
                        // reached without first resolving their own names. The same table is
                        // repeated in the rule-mode branch, in buildDnsForGlobal and in
                        // buildDnsForRules, so a change to one list must be made in all four
                        // copies.
                        val dnsAlidns = JsonArray().apply {
                            add("223.5.5.5")
                            add("223.6.6.6")
                            add("2400:3200::1")           // 阿里公共DNS IPv6
                            add("2400:3200:baba::1")      // 阿里公共DNS IPv6
                        }
                        add("dns.alidns.com", dnsAlidns)

                        val dnsOneOne = JsonArray().apply {
                            add("1.1.1.1")
                            add("1.0.0.1")
                            add("2606:4700:4700::1111")   // Cloudflare DNS IPv6
                            add("2606:4700:4700::1001")   // Cloudflare DNS IPv6
                        }
                        add("one.one.one.one", dnsOneOne)

                        val dnsCloudflare = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "104.16.132.229", "104.16.133.229", "2606:4700::6810:84e5", "2606:4700::6810:85e5")
                        }
                        add("dns.cloudflare.com", dnsCloudflare)

                        val dnsCloudflarePub = JsonArray().apply {
                            add("104.16.248.249")
                            add("104.16.249.249")
                            add("2606:4700::6810:f8f9")   // Cloudflare DNS IPv6
                            add("2606:4700::6810:f9f9")   // Cloudflare DNS IPv6
                        }
                        add("cloudflare-dns.com", dnsCloudflarePub)

                        // DoT.Pub DoH服务
                        val dnsDotPub = JsonArray().apply {
                            add("1.12.12.12")
                            add("120.53.53.53")
                        }
                        add("dot.pub", dnsDotPub)

                        // Google DNS
                        val dnsGoogle = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "8.8.8.8", "8.8.4.4", "2001:4860:4860::8888", "2001:4860:4860::8844")
                        }
                        add("dns.google", dnsGoogle)

                        // Quad9
                        val dnsQuad9 = JsonArray().apply {
                            add("9.9.9.9")
                            add("149.112.112.112")
                            add("2620:fe::fe")
                            add("2620:fe::9")
                        }
                        add("dns.quad9.net", dnsQuad9)

                        // Yandex DNS
                        val dnsYandex = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "77.88.8.8", "77.88.8.1", "2a02:6b8::feed:0ff", "2a02:6b8:0:1::feed:0ff")
                        }
                        add("common.dot.dns.yandex.net", dnsYandex)

                        // 将服务器域名的解析结果写入hosts
                        // 检查是否为IPv4地址
                        val ipAddressPattern = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
                        // Only dotted IPv4 literals skip the lookup. An IPv6 literal such as
                        // "2001:db8::1" goes on to resolveHostToIps, which returns null for it, so
                        // no hosts entry is written for it.
                        val isSingleIpAddress = ipAddressPattern.matcher(server).matches()
                        
                        if (!isSingleIpAddress) {
                            // This blocks the current thread for a network lookup unless
                            // resolvedIpCache holds a result younger than ten minutes. Because of
                            // that, building a profile config can take as long as a lookup.
                            val serverIps = resolveHostToIps(server)
                            if (serverIps != null && serverIps.isNotEmpty()) {
                                if (serverIps.size == 1) {
                                    // 单个IP
                                    addProperty(server, serverIps[0])
                                } else {
                                    // 多个IP（IPv4和IPv6）
                                    val ipsArray = JsonArray().apply {
                                        for (ip in serverIps) {
                                            add(ip)
                                        }
                                    }
                                    add(server, ipsArray)
                                }
                            } else if (server != dnsServer) {
                                // 解析失败，使用原始域名映射
                                addProperty(server, dnsServer)
                            }
                        }
                    }
                    add("hosts", hosts)

                    // DNS服务器配置 - 全局模式使用1.1.1.1
                    val servers = JsonArray().apply {
                        // Global mode sends every query to one upstream address. The dns section
                        // is tagged dns-module and the routing rules send that tag to the proxy,
                        // so these queries travel through the Trojan server.
                        add("1.1.1.1")
                    }
                    add("servers", servers)

                    // This tag is the inbound tag that the dns-module routing rule matches.
                    addProperty("tag", "dns-module")
                }
                add("dns", dnsConfig)
                
                // 入站配置
                val inbounds = JsonArray().apply {
                    // Profile configs create only a SOCKS listener, with no HTTP inbound like the
                    // one buildVmessConfig adds.
                    val socksInbound = JsonObjectHelper.create("listen", "127.0.0.1").apply {
                        addProperty("port", 10808)
                        addProperty("protocol", "socks")

                        // 代理配置
                        val settings = JsonObject().apply {
                            addProperty("auth", "noauth")
                            addProperty("udp", true)
                            addProperty("userLevel", 8)
                        }
                        add("settings", settings)

                        // 流配置
                        val sniffing = JsonObject().apply {
                            val destOverride = JsonArray().apply {
                                add("http")
                                add("tls")
                                add("quic")
                            }
                            add("destOverride", destOverride)
                            addProperty("enabled", true)
                            addProperty("routeOnly", false)
                        }
                        add("sniffing", sniffing)

                        addProperty("tag", "socks")
                    }
                    add(socksInbound)
                }
                add("inbounds", inbounds)
                
                // 日志配置
                val logObj = JsonObject().apply {
                    addProperty("loglevel", "warning")
                }
                add("log", logObj)
                
                // 出站配置
                val outbounds = JsonArray().apply {
                    // Proxy出站（Trojan/TLS）
                    val proxyOutbound = JsonObject().apply {
                        // Mux
                        val mux = JsonObject().apply {
                            addProperty("concurrency", -1)
                            addProperty("enabled", false)
                        }
                        add("mux", mux)

                        // The outbound is Trojan over plain TCP with TLS. Its single server entry
                        // carries the profile's address, password and port, with ota written as
                        // false.
                        addProperty("protocol", "trojan")

                        // 设置
                        val settings = JsonObject().apply {
                            val servers = JsonArray().apply {
                                val server = JsonObjectHelper.create("address", server).apply {
                                    addProperty("level", 8)
                                    addProperty("ota", false)
                                    addProperty("password", password)
                                    addProperty("port", port)
                                }
                                add(server)
                            }
                            add("servers", servers)
                        }
                        add("settings", settings)

                        // 流设置 - Trojan通过TLS传输
                        val streamSettings = JsonObject().apply {
                            addProperty("network", "tcp")
                            addProperty("security", "tls")

                            // sockopt优化 - Happy Eyeballs
                            val sockopt = JsonObject().apply {
                                val happyEyeballs = JsonObject().apply {
                                    addProperty("interleave", 2)
                                    addProperty("maxConcurrentTry", 4)
                                    addProperty("prioritizeIPv6", false)
                                    addProperty("tryDelayMs", 250)
                                }
                                add("happyEyeballs", happyEyeballs)
                            }
                            add("sockopt", sockopt)

                            // TCP设置
                            val tcpSettings = JsonObject().apply {
                                val header = JsonObject().apply {
                                    addProperty("type", "none")
                                }
                                add("header", header)
                            }
                            add("tcpSettings", tcpSettings)

                            // TLS配置
                            val tlsSettings = JsonObject().apply {
                                // Certificate checks are always on in profile configs
                                // (allowInsecure is false). serverName is the profile's sni or,
                                // when that is null, the server name itself.
                                addProperty("allowInsecure", false)
                                addProperty("serverName", sni)
                                addProperty("show", false)
                            }
                            add("tlsSettings", tlsSettings)
                        }
                        add("streamSettings", streamSettings)
                    }

                    // Direct出站
                    val directOutbound = JsonEntryHelper.appendAndStartNext(proxyOutbound, "tag", "proxy", this, proxyOutbound)
                    // The helper is given the finished proxy outbound, its "proxy" tag and this
                    // outbounds array. The object it returns is turned into the freedom outbound
                    // here.
                    directOutbound.addProperty("protocol", "freedom")
                    directOutbound.add("settings", JsonObject())

                    // Block出站
                    val blockOutbound = JsonEntryHelper.appendAndStartNext(directOutbound, "tag", "direct", this, directOutbound)
                    // The block outbound follows the same pattern. Its tag is written explicitly,
                    // and it is the only outbound this block appends to the array with a direct
                    // add call.
                    blockOutbound.addProperty("protocol", "blackhole")
                    val blockSettings = JsonObject().apply {
                        val response = JsonObject().apply {
                            addProperty("type", "http")
                        }
                        add("response", response)
                    }
                    blockOutbound.add("settings", blockSettings)
                    
                    blockOutbound.addProperty("tag", "block")
                    add(blockOutbound)
                }
                add("outbounds", outbounds)
                
                // 远程配置标识
                addProperty("remarks", "Hong Kong | 06")
                
                // 路由配置
                val routing = JsonObject().apply {
                    // 域名策略 - AsIs
                    addProperty("domainStrategy", "AsIs")

                    // 路由规则
                    val rules = JsonArray().apply {
                        // DNS模块路由
                        val dnsModuleRouting = JsonObject().apply {
                            // Queries from a resolver tagged domestic-dns leave through the direct
                            // outbound.
                            RoutingRuleHelper.addRule("domestic-dns", this, "inboundTag", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(dnsModuleRouting)

                        val dnsModuleProxy = JsonObject().apply {
                            // All queries sent by the dns section go through the proxy in global
                            // mode.
                            RoutingRuleHelper.addRule("dns-module", this, "inboundTag", "outboundTag", "proxy")
                            addProperty("type", "field")
                        }
                        add(dnsModuleProxy)
                        
                        // UDP阻断规则（443端口）
                        val blockUdp = JsonObject().apply {
                            // UDP traffic to port 443 goes to the blackhole outbound. TCP to the
                            // same port is not matched by this rule and moves on to the later
                            // rules.
                            addProperty("network", "udp")
                            addProperty("outboundTag", "block")
                            addProperty("port", "443")
                            addProperty("type", "field")
                        }
                        add(blockUdp)
                        
                        // 私有地址直连规则
                        val privateIp = JsonObject().apply {
                            // Private addresses and private domains go direct ahead of the
                            // catch-all rule, so hosts on the local network stay reachable while
                            // the proxy is running.
                            RoutingRuleHelper.addRule("geoip:private", this, "ip", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(privateIp)
                        
                        val privateDomain = JsonObject().apply {
                            RoutingRuleHelper.addRule("geosite:private", this, "domain", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(privateDomain)
                        
                        // 全局路由规则
                        val globalRoute = JsonObject().apply {
                            // The port range 0-65535 matches every connection, so this rule must
                            // stay last. Any rule placed after it would never take effect.
                            addProperty("outboundTag", "proxy")
                            addProperty("port", "0-65535")
                            addProperty("type", "field")
                        }
                        add(globalRoute)
                    }
                    add("rules", rules)
                }
                add("routing", routing)
            }
        } else {
            // 规则模式配置
            JsonObject().apply {
                // DNS配置（优化国内DNS解析）
                val dnsConfig = JsonObject().apply {
                    // DNS hosts配置
                    val hosts = JsonObject().apply {
                        addProperty("domain:googleapis.cn", "googleapis.com")

                        // AliDNS配置
                        val alidns = JsonArray().apply {
                            add("223.5.5.5")
                            add("223.6.6.6")
                            add("2400:3200::1")           // 阿里公共DNS IPv6
                            add("2400:3200:baba::1")      // 阿里公共DNS IPv6
                        }
                        add("dns.alidns.com", alidns)

                        // Cloudflare DNS
                        val oneOne = JsonArray().apply {
                            add("1.1.1.1")
                            add("1.0.0.1")
                            add("2606:4700:4700::1111")   // Cloudflare DNS IPv6
                            add("2606:4700:4700::1001")   // Cloudflare DNS IPv6
                        }
                        add("one.one.one.one", oneOne)

                        val cloudflare = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "104.16.132.229", "104.16.133.229", "2606:4700::6810:84e5", "2606:4700::6810:85e5")
                        }
                        add("dns.cloudflare.com", cloudflare)

                        val cloudflarePub = JsonArray().apply {
                            add("104.16.248.249")
                            add("104.16.249.249")
                            add("2606:4700::6810:f8f9")   // Cloudflare DNS IPv6
                            add("2606:4700::6810:f9f9")   // Cloudflare DNS IPv6
                        }
                        add("cloudflare-dns.com", cloudflarePub)

                        // DoT.Pub
                        val dotPub = JsonArray().apply {
                            add("1.12.12.12")
                            add("120.53.53.53")
                        }
                        add("dot.pub", dotPub)

                        // Google DNS
                        val google = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "8.8.8.8", "8.8.4.4", "2001:4860:4860::8888", "2001:4860:4860::8844")
                        }
                        add("dns.google", google)

                        // Quad9
                        val quad9 = JsonArray().apply {
                            add("9.9.9.9")
                            add("149.112.112.112")
                            add("2620:fe::fe")
                            add("2620:fe::9")
                        }
                        add("dns.quad9.net", quad9)

                        // Yandex DNS
                        val yandex = JsonArray().apply {
                            RoutingRuleHelper.addStrings(this, "77.88.8.8", "77.88.8.1", "2a02:6b8::feed:0ff", "2a02:6b8:0:1::feed:0ff")
                        }
                        add("common.dot.dns.yandex.net", yandex)

                        // 将服务器域名的解析结果写入hosts
                        val ipAddressPattern = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
                        val isSingleIpAddress = ipAddressPattern.matcher(server).matches()

                        if (!isSingleIpAddress) {
                            val serverIps = resolveHostToIps(server)
                            if (serverIps != null && serverIps.isNotEmpty()) {
                                if (serverIps.size == 1) {
                                    // 单个IP
                                    addProperty(server, serverIps[0])
                                } else {
                                    // 多个IP（IPv4和IPv6）
                                    val ipsArray = JsonArray().apply {
                                        for (ip in serverIps) {
                                            add(ip)
                                        }
                                    }
                                    add(server, ipsArray)
                                }
                            } else if (server != dnsServer) {
                                // 解析失败，使用原始域名映射
                                addProperty(server, dnsServer)
                            }
                        }
                    }
                    add("hosts", hosts)

                    // In rule mode the dns servers depend on the mode. For example,
                    // "bypass-mainland" gives 2 proxy domains and 6 direct domains, while
                    // "bypass-lan" or any other non-global string gives two empty lists.
                    val domainSplit = splitDomainsByMode(routingMode)
                    val proxyDomains = domainSplit.first
                    val directDomains = domainSplit.second

                    // 直连域名是否包含geosite:cn
                    val directHasCn = directDomains.contains("geosite:cn")

                    // 服务器DNS配置
                    val servers = JsonArray().apply {
                        // 代理域名DNS
                        if (proxyDomains.isNotEmpty()) {
                            // Names on the proxy list are resolved by 1.1.1.1. Because of the
                            // dns-module routing rule below, these queries go through the proxy.
                            val proxyServer = JsonObjectHelper.create("address", "1.1.1.1").apply {
                                val domains = JsonArray().apply {
                                    for (domain in proxyDomains) {
                                        add(domain)
                                    }
                                }
                                add("domains", domains)
                            }
                            add(proxyServer)
                        }

                        // 直连域名DNS
                        if (directDomains.isNotEmpty()) {
                            // Names on the direct list go to this resolver. With expectIPs
                            // geoip:cn, an answer outside Chinese ranges is rejected. skipFallback
                            // keeps this server from being tried for names it does not list. The
                            // domestic-dns tag makes the routing rule send its queries direct.
                            val directServer = JsonObjectHelper.create("address", "223.5.5.5").apply {
                                val domains = JsonArray().apply {
                                    for (domain in directDomains) {
                                        add(domain)
                                    }
                                }
                                add("domains", domains)

                                if (directHasCn) {
                                    val expectIPs = JsonArray().apply {
                                        add("geoip:cn")
                                    }
                                    add("expectIPs", expectIPs)
                                }

                                addProperty("skipFallback", true)
                                addProperty("tag", "domestic-dns")
                            }
                            add(directServer)
                        }

                        // 默认DNS服务器
                        add(if (directHasCn) "223.5.5.5" else "1.1.1.1")
                    }
                    add("servers", servers)

                    addProperty("tag", "dns-module")
                }
                add("dns", dnsConfig)
                
                // 入站配置
                val inbounds = JsonArray().apply {
                    // The rule-mode inbound has the same shape as the global one: SOCKS only, on
                    // the same port, with the same sniffing and the "socks" tag.
                    val socksInbound = JsonObjectHelper.create("listen", "127.0.0.1").apply {
                        addProperty("port", 10808)
                        addProperty("protocol", "socks")

                        val settings = JsonObject().apply {
                            addProperty("auth", "noauth")
                            addProperty("udp", true)
                            addProperty("userLevel", 8)
                        }
                        add("settings", settings)

                        val sniffing = JsonObject().apply {
                            val destOverride = JsonArray().apply {
                                add("http")
                                add("tls")
                                add("quic")
                            }
                            add("destOverride", destOverride)
                            addProperty("enabled", true)
                            addProperty("routeOnly", false)
                        }
                        add("sniffing", sniffing)

                        addProperty("tag", "socks")
                    }
                    add(socksInbound)
                }
                add("inbounds", inbounds)
                
                // 日志配置
                val logObj = JsonObject().apply {
                    addProperty("loglevel", "warning")
                }
                add("log", logObj)
                
                // 出站配置
                val outbounds = JsonArray().apply {
                    // Proxy出站
                    val proxyOutbound = JsonObject().apply {
                        // Mux
                        val mux = JsonObject().apply {
                            addProperty("concurrency", -1)
                            addProperty("enabled", false)
                        }
                        add("mux", mux)

                        addProperty("protocol", "trojan")

                        val settings = JsonObject().apply {
                            val servers = JsonArray().apply {
                                val server = JsonObjectHelper.create("address", server).apply {
                                    addProperty("level", 8)
                                    addProperty("ota", false)
                                    addProperty("password", password)
                                    addProperty("port", port)
                                }
                                add(server)
                            }
                            add("servers", servers)
                        }
                        add("settings", settings)

                        val streamSettings = JsonObject().apply {
                            addProperty("network", "tcp")
                            addProperty("security", "tls")

                            // sockopt
                            val sockopt = JsonObject().apply {
                                val happyEyeballs = JsonObject().apply {
                                    addProperty("interleave", 2)
                                    addProperty("maxConcurrentTry", 4)
                                    addProperty("prioritizeIPv6", false)
                                    addProperty("tryDelayMs", 250)
                                }
                                add("happyEyeballs", happyEyeballs)
                            }
                            add("sockopt", sockopt)

                            // TCP设置
                            val tcpSettings = JsonObject().apply {
                                val header = JsonObject().apply {
                                    addProperty("type", "none")
                                }
                                add("header", header)
                            }
                            add("tcpSettings", tcpSettings)

                            // TLS配置
                            val tlsSettings = JsonObject().apply {
                                addProperty("allowInsecure", false)
                                addProperty("serverName", sni)
                                addProperty("show", false)
                            }
                            add("tlsSettings", tlsSettings)
                        }
                        add("streamSettings", streamSettings)
                    }

                    // Direct出站
                    val directOutbound = JsonEntryHelper.appendAndStartNext(proxyOutbound, "tag", "proxy", this, proxyOutbound)
                    directOutbound.addProperty("protocol", "freedom")
                    directOutbound.add("settings", JsonObject())

                    // Block出站
                    val blockOutbound = JsonEntryHelper.appendAndStartNext(directOutbound, "tag", "direct", this, directOutbound)
                    blockOutbound.addProperty("protocol", "blackhole")
                    val blockSettings = JsonObject().apply {
                        val response = JsonObject().apply {
                            addProperty("type", "http")
                        }
                        add("response", response)
                    }
                    blockOutbound.add("settings", blockSettings)
                    blockOutbound.addProperty("tag", "block")
                    add(blockOutbound)
                }
                add("outbounds", outbounds)
                
                // 远程配置标识
                addProperty("remarks", "Hong Kong | 06")
                
                // 路由配置
                val routing = JsonObject().apply {
                    addProperty("domainStrategy", "AsIs")

                    val rules = JsonArray().apply {
                        // DNS模块路由规则
                        val domesticDnsRule = JsonObject().apply {
                            // Queries from the domestic-dns resolver go direct. This rule comes
                            // before the dns-module rule, so the tag of the server that sent the
                            // query decides the outbound.
                            RoutingRuleHelper.addRule("domestic-dns", this, "inboundTag", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(domesticDnsRule)

                        val dnsModuleRule = JsonObject().apply {
                            // Unlike buildTrojanConfig, this method always sends dns-module
                            // queries to the proxy, including in the mainland-bypass modes.
                            RoutingRuleHelper.addRule("dns-module", this, "inboundTag", "outboundTag", "proxy")
                            addProperty("type", "field")
                        }
                        add(dnsModuleRule)

                        // This rule sits ahead of the geosite:cn rule, so these two domains take
                        // the proxy even if a later Chinese-domain rule would also match them.
                        // They are the same two names that splitDomainsByMode puts on the proxy
                        // DNS list.
                        val proxyDomains = JsonObject().apply {
                            val domains = JsonArray().apply {
                                add("domain:googleapis.cn")
                                add("domain:gstatic.com")
                            }
                            add("domain", domains)
                            addProperty("outboundTag", "proxy")
                            addProperty("type", "field")
                        }
                        add(proxyDomains)
                        
                        // UDP阻断规则（443端口）
                        val blockUdp = JsonObject().apply {
                            // The proxy-domain rule above comes first, so UDP to port 443 for
                            // those two domains is proxied, and only other UDP 443 traffic is
                            // dropped.
                            addProperty("network", "udp")
                            addProperty("outboundTag", "block")
                            addProperty("port", "443")
                            addProperty("type", "field")
                        }
                        add(blockUdp)
                        
                        // 私有地址直连规则
                        val privateIp = JsonObject().apply {
                            RoutingRuleHelper.addRule("geoip:private", this, "ip", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(privateIp)
                        
                        val privateDomain = JsonObject().apply {
                            RoutingRuleHelper.addRule("geosite:private", this, "domain", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(privateDomain)
                        
                        // IP路由规则
                        val ipRule = JsonObject().apply {
                            // Connections to these listed resolver addresses go direct, ahead of
                            // the geoip:cn rule. buildTrojanConfig carries an identical copy of
                            // this list, so edits must be made in both places.
                            val ips = JsonArray().apply {
                                add("223.5.5.5")
                                add("223.6.6.6")
                                add("2400:3200::1")           // 阿里公共DNS IPv6
                                add("2400:3200:baba::1")      // 阿里公共DNS IPv6
                                add("119.29.29.29")           // 腾讯DNSPod
                                
                                RoutingRuleHelper.addStrings(this, "1.12.12.12", "120.53.53.53", "2402:4e00::", "2402:4e00:1::")              // DNSPod
                                RoutingRuleHelper.addStrings(this, "180.76.76.76", "2400:da00::6666", "114.114.114.114", "114.114.115.115") // 百度&114DNS
                                RoutingRuleHelper.addStrings(this, "114.114.114.119", "114.114.115.119", "114.114.114.110", "114.114.115.110") // 114DNS系列
                                RoutingRuleHelper.addStrings(this, "180.184.1.1", "180.184.2.2", "101.226.4.6", "218.30.118.6")
                                RoutingRuleHelper.addStrings(this, "123.125.81.6", "140.207.198.6", "1.2.4.8", "210.2.4.8")
                                RoutingRuleHelper.addStrings(this, "52.80.66.66", "117.50.22.22", "2400:7fc0:849e:200::4", "2404:c2c0:85d8:901::4")
                                RoutingRuleHelper.addStrings(this, "117.50.10.10", "52.80.52.52", "2400:7fc0:849e:200::8", "2404:c2c0:85d8:901::8")
                                add("117.50.60.30")
                                add("52.80.60.30")
                            }
                            add("ip", ips)
                            addProperty("outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(ipRule)
                        
                        // 域名直连规则
                        val directDomains = JsonObject().apply {
                            // These five resolver domains go direct. They are the same five that
                            // splitDomainsByMode sends to the direct DNS server.
                            val domains = JsonArray().apply {
                                add("domain:alidns.com")
                                add("domain:doh.pub")
                                add("domain:dot.pub")
                                add("domain:360.cn")
                                add("domain:onedns.net")
                            }
                            add("domain", domains)
                            addProperty("outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(directDomains)
                        
                        // 国内路由规则
                        val geoipCn = JsonObject().apply {
                            // Chinese IPs and domains go direct for every non-global mode in this
                            // method, bypass-lan and unknown modes included. Anything still
                            // unmatched falls to the first outbound, the proxy.
                            RoutingRuleHelper.addRule("geoip:cn", this, "ip", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(geoipCn)
                        
                        val geositeCn = JsonObject().apply {
                            RoutingRuleHelper.addRule("geosite:cn", this, "domain", "outboundTag", "direct")
                            addProperty("type", "field")
                        }
                        add(geositeCn)
                    }
                    add("rules", rules)
                }
                add("routing", routing)
            }
        }

        // The output keys follow insertion order: dns, inbounds, log, outbounds, remarks, routing.
        return Gson().toJson(configJson)
    }
    
    /**
     * 从VMess链接构建配置
     * @param vmessLink VMess链接
     * @param routingMode 路由模式
     * @return JSON配置字符串或null
     */
    fun buildConfigFromVmessLink(vmessLink: String, routingMode: String): String? {
        val decodedLink = try {
            if (vmessLink.startsWith("vmess://")) {
                val base64Content = vmessLink.substring(8)
                // The decoded bytes become a String in the platform default charset.
                val jsonString = String(Base64.getDecoder().decode(base64Content))
                
                // A top-level JSON value that is not an object throws here and is caught below.
                val data = JsonParser().parse(jsonString).asJsonObject
                // Missing fields get defaults: port 443, aid 0, scy "auto", net "tcp", path "/",
                // and an empty address and id. The tls entry is evaluated as (value ?: "") ==
                // "tls", so "tls" gives true and a missing or different value gives false. A port
                // or aid holding non-numeric text throws and makes the whole call return null.
                mapOf(
                    "address" to (data.get("add")?.asString ?: ""),
                    "port" to (data.get("port")?.asInt ?: 443),
                    "id" to (data.get("id")?.asString ?: ""),
                    "aid" to (data.get("aid")?.asInt ?: 0),
                    "scy" to (data.get("scy")?.asString ?: "auto"),
                    "net" to (data.get("net")?.asString ?: "tcp"),
                    "path" to (data.get("path")?.asString ?: "/"),
                    "tls" to (data.get("tls")?.asString ?: "" == "tls")
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("V2RayConfigBuilder", "Failed to parse vmess link", e)
            null
        }
            
        if (decodedLink == null) return null
            
        // Each cast matches the type stored under that key in the map above. allowInsecure is
        // always false for links, and routingMode is passed through unchanged.
        return buildVmessConfig(
            address = decodedLink["address"] as String,
            port = decodedLink["port"] as Int,
            userId = decodedLink["id"] as String,
            alterId = decodedLink["aid"] as Int,
            security = decodedLink["scy"] as String,
            network = decodedLink["net"] as String,
            path = decodedLink["path"] as String,
            tls = decodedLink["tls"] as Boolean,
            allowInsecure = false,
            routingMode = routingMode
        )
    }

    /**
     * 全局模式DNS配置
     * @param hostsMap 额外的hosts映射，可为空
     */
    fun buildDnsForGlobal(hostsMap: Map<String, String>?): JsonObject {
        // This builds only the dns section. Entries from hostsMap are written first and the fixed
        // entries after them, so a caller key equal to a fixed key, such as "dns.google", is
        // replaced by the fixed value. A null or empty map adds nothing.
        val dns = JsonObject()
        val hosts = JsonObject().apply {
            // 添加外部传入的自定义映射
            if (hostsMap != null) {
                for ((key, value) in hostsMap) {
                    addProperty(key, value)
                }
            }

            addProperty("domain:googleapis.cn", "googleapis.com")

            // AliDNS配置
            val alidns = JsonArray().apply {
                add("223.5.5.5")
                add("223.6.6.6")
                add("2400:3200::1")           // 阿里公共DNS IPv6
                add("2400:3200:baba::1")      // 阿里公共DNS IPv6
            }
            add("dns.alidns.com", alidns)

            // Cloudflare DNS
            val oneOne = JsonArray().apply {
                add("1.1.1.1")
                add("1.0.0.1")
                add("2606:4700:4700::1111")   // Cloudflare DNS IPv6
                add("2606:4700:4700::1001")   // Cloudflare DNS IPv6
            }
            add("one.one.one.one", oneOne)

            val cloudflare = JsonArray().apply {
                add("104.16.132.229")
                add("104.16.133.229")
                add("2606:4700::6810:84e5")   // Cloudflare DNS IPv6
                add("2606:4700::6810:85e5")   // Cloudflare DNS IPv6
            }
            add("dns.cloudflare.com", cloudflare)

            val cloudflarePub = JsonArray().apply {
                add("104.16.248.249")
                add("104.16.249.249")
                add("2606:4700::6810:f8f9")
                add("2606:4700::6810:f9f9")
            }
            add("cloudflare-dns.com", cloudflarePub)

            val dotPub = JsonArray().apply {
                add("1.12.12.12")
                add("120.53.53.53")
            }
            add("dot.pub", dotPub)

            val google = JsonArray().apply {
                add("8.8.8.8")
                add("8.8.4.4")
                add("2001:4860:4860::8888")
                add("2001:4860:4860::8844")
            }
            add("dns.google", google)

            val quad9 = JsonArray().apply {
                add("9.9.9.9")
                add("149.112.112.112")
                add("2620:fe::fe")
                add("2620:fe::9")
            }
            add("dns.quad9.net", quad9)

            val yandex = JsonArray().apply {
                add("77.88.8.8")
                add("77.88.8.1")
                add("2a02:6b8::feed:0ff")
                add("2a02:6b8:0:1::feed:0ff")
            }
            add("common.dot.dns.yandex.net", yandex)
        }
        dns.add("hosts", hosts)

        // 全局模式DNS服务器
        val servers = JsonArray().apply {
            // Every query goes to one upstream. The dns-module tag lets the routing rules decide
            // which outbound carries these queries.
            add("1.1.1.1")
        }
        dns.add("servers", servers)
        dns.addProperty("tag", "dns-module")

        return dns
    }

    /**
     * 规则模式DNS配置
     * @param routingMode 路由模式
     * @param hostsMap 额外的hosts映射，可为空
     */
    fun buildDnsForRules(routingMode: String, hostsMap: Map<String, String>?): JsonObject {
        // The hosts table is built exactly as in buildDnsForGlobal, including fixed entries
        // replacing caller keys. Only the servers list differs: it depends on routingMode through
        // splitDomainsByMode.
        val dns = JsonObject()
        val hosts = JsonObject().apply {
            if (hostsMap != null) {
                for ((key, value) in hostsMap) {
                    addProperty(key, value)
                }
            }

            addProperty("domain:googleapis.cn", "googleapis.com")

            val alidns = JsonArray().apply {
                add("223.5.5.5")
                add("223.6.6.6")
                add("2400:3200::1")           // 阿里公共DNS IPv6
                add("2400:3200:baba::1")      // 阿里公共DNS IPv6
            }
            add("dns.alidns.com", alidns)

            val oneOne = JsonArray().apply {
                add("1.1.1.1")
                add("1.0.0.1")
                add("2606:4700:4700::1111")   // Cloudflare DNS IPv6
                add("2606:4700:4700::1001")   // Cloudflare DNS IPv6
            }
            add("one.one.one.one", oneOne)

            val cloudflare = JsonArray().apply {
                add("104.16.132.229")
                add("104.16.133.229")
                add("2606:4700::6810:84e5")   // Cloudflare DNS IPv6
                add("2606:4700::6810:85e5")   // Cloudflare DNS IPv6
            }
            add("dns.cloudflare.com", cloudflare)

            val cloudflarePub = JsonArray().apply {
                add("104.16.248.249")
                add("104.16.249.249")
                add("2606:4700::6810:f8f9")
                add("2606:4700::6810:f9f9")
            }
            add("cloudflare-dns.com", cloudflarePub)

            val dotPub = JsonArray().apply {
                add("1.12.12.12")
                add("120.53.53.53")
            }
            add("dot.pub", dotPub)

            val google = JsonArray().apply {
                add("8.8.8.8")
                add("8.8.4.4")
                add("2001:4860:4860::8888")
                add("2001:4860:4860::8844")
            }
            add("dns.google", google)

            val quad9 = JsonArray().apply {
                add("9.9.9.9")
                add("149.112.112.112")
                add("2620:fe::fe")
                add("2620:fe::9")
            }
            add("dns.quad9.net", quad9)

            val yandex = JsonArray().apply {
                add("77.88.8.8")
                add("77.88.8.1")
                add("2a02:6b8::feed:0ff")
                add("2a02:6b8:0:1::feed:0ff")
            }
            add("common.dot.dns.yandex.net", yandex)
        }
        dns.add("hosts", hosts)

        val domainSplit = splitDomainsByMode(routingMode)
        val proxyDomains = domainSplit.first
        val directDomains = domainSplit.second

        // 直连域名是否包含geosite:cn
        val directHasCn = directDomains.contains("geosite:cn")
        
        val servers = JsonArray().apply {
            // Servers are added in a fixed order: the proxy-domain server, then the direct-domain
            // server, then a plain default address. A server whose domain list is empty is left
            // out entirely.
            if (proxyDomains.isNotEmpty()) {
                val proxyServer = JsonObjectHelper.create("address", "1.1.1.1").apply {
                    val domains = JsonArray().apply {
                        for (domain in proxyDomains) {
                            add(domain)
                        }
                    }
                    add("domains", domains)
                    
                }
                add(proxyServer)
            }
            
            if (directDomains.isNotEmpty()) {
                val directServer = JsonObjectHelper.create("address", "223.5.5.5").apply {
                    val domains = JsonArray().apply {
                        for (domain in directDomains) {
                            add(domain)
                        }
                    }
                    add("domains", domains)
                    
                    if (directHasCn) {
                        val expectIPs = JsonArray().apply {
                            add("geoip:cn")
                        }
                        add("expectIPs", expectIPs)
                    }
                    
                    addProperty("skipFallback", true)
                    addProperty("tag", "domestic-dns")
                }
                add(directServer)
            }
            
            add(if (directHasCn) "223.5.5.5" else "1.1.1.1")
        }
        dns.add("servers", servers)
        dns.addProperty("tag", "dns-module")

        return dns
    }

    /**
     * 构建Trojan配置
     * @param address 服务器地址
     * @param resolvedIp 解析后的IP，与地址不同时写入DNS hosts
     * @param port 端口
     * @param password 密码
     * @param sni TLS serverName，为空时使用服务器地址
     * @param allowInsecure 是否允许不安全证书
     * @param routingMode 路由模式
     * @return JSON配置字符串
     */
    fun buildTrojanConfig(
        address: String,
        resolvedIp: String,
        port: Int,
        password: String,
        sni: String,
        allowInsecure: Boolean,
        routingMode: String
    ): String {
        // The TLS serverName falls back to this original address, never to resolvedIp. The
        // outbound also dials the address.
        val server = address  // 保持原始地址用于TLS serverName
        val hostsMap = if (address != resolvedIp) mapOf(address to resolvedIp) else null

        // The config tree is built inside apply, and the dns section is added after apply returns,
        // so dns comes last in the output.
        val config = JsonObjectHelper.create("remarks", "Hong Kong | 06").apply {
            // 日志配置
            val logObj = JsonObjectHelper.create("loglevel", "warning")
            add("log", logObj)

            // 入站配置
            val inbounds = JsonArray().apply {
                // The inbound is SOCKS only, on the loopback address, with the same shape as in
                // buildProfileConfig.
                val socksInbound = JsonObject().apply {
                    addProperty("listen", "127.0.0.1")
                    addProperty("port", 10808)
                    addProperty("protocol", "socks")

                    val settings = JsonObject().apply {
                        addProperty("auth", "noauth")
                        addProperty("udp", true)
                        addProperty("userLevel", 8)
                    }
                    add("settings", settings)

                    val sniffing = JsonObject().apply {
                        val destOverride = JsonArray().apply {
                            add("http")
                            add("tls")
                            add("quic")
                        }
                        add("destOverride", destOverride)
                        addProperty("enabled", true)
                        addProperty("routeOnly", false)
                    }
                    add("sniffing", sniffing)

                    addProperty("tag", "socks")
                }
                add(socksInbound)
            }
            add("inbounds", inbounds)

            // 出站配置
            val outbounds = JsonArray().apply {
                // Proxy出站（Trojan）
                val proxyOutbound = JsonObject().apply {
                    // Mux
                    val mux = JsonObject().apply {
                        addProperty("concurrency", -1)
                        addProperty("enabled", false)
                    }
                    add("mux", mux)

                    addProperty("protocol", "trojan")

                    // Trojan服务器设置
                    val settings = JsonObject().apply {
                        val servers = JsonArray().apply {
                            val server = JsonObject().apply {
                                addProperty("address", address)
                                addProperty("level", 8)
                                addProperty("ota", false)
                                addProperty("password", password)
                                addProperty("port", port)
                            }
                            add(server)
                        }
                        add("servers", servers)
                    }
                    add("settings", settings)
                    
                    // 流设置
                    val streamSettings = JsonObject().apply {
                        addProperty("network", "tcp")
                        addProperty("security", "tls")
                        
                        // sockopt
                        val sockopt = JsonObject().apply {
                            val happyEyeballs = JsonObject().apply {
                                addProperty("interleave", 2)
                                addProperty("maxConcurrentTry", 4)
                                addProperty("prioritizeIPv6", false)
                                addProperty("tryDelayMs", 250)
                            }
                            add("happyEyeballs", happyEyeballs)
                        }
                        add("sockopt", sockopt)
                        
                        // TCP设置
                        val tcpSettings = JsonObject().apply {
                            val header = JsonObject().apply {
                                addProperty("type", "none")
                            }
                            add("header", header)
                        }
                        add("tcpSettings", tcpSettings)
                        
                        // TLS配置
                        val tlsSettings = JsonObject().apply {
                            // Here allowInsecure comes from the caller, unlike buildProfileConfig.
                            // An empty sni falls back to the address: sni "" with address
                            // "example.com" gives serverName "example.com".
                            addProperty("allowInsecure", allowInsecure)
                            addProperty("serverName", if (sni.isNotEmpty()) sni else server)
                            addProperty("show", false)
                        }
                        add("tlsSettings", tlsSettings)
                    }
                    add("streamSettings", streamSettings)
                }
                
                // Direct出站
                val directOutbound = JsonEntryHelper.appendAndStartNext(proxyOutbound, "tag", "proxy", this, proxyOutbound)
                directOutbound.addProperty("protocol", "freedom")
                directOutbound.add("settings", JsonObject())
                
                // Block出站
                val blockOutbound = JsonEntryHelper.appendAndStartNext(directOutbound, "tag", "direct", this, directOutbound)
                blockOutbound.addProperty("protocol", "blackhole")
                val blockSettings = JsonObject().apply {
                    val response = JsonObject().apply {
                        addProperty("type", "http")
                    }
                    add("response", response)
                }
                blockOutbound.add("settings", blockSettings)
                blockOutbound.addProperty("tag", "block")
                add(blockOutbound)
            }
            add("outbounds", outbounds)
            
            // 路由配置
            val routing = JsonObject().apply {
                addProperty("domainStrategy", "AsIs")
                
                val rules = JsonArray().apply {
                    // Only the exact string "global" takes the first branch. Every other value,
                    // known or not, gets the rule-mode list.
                    when (routingMode) {
                        "global" -> {
                            // The global list matches buildProfileConfig's global rules: DNS
                            // rules, UDP 443 block, private direct, then the catch-all to the
                            // proxy.
                            val domesticDnsRule = JsonObject().apply {
                                RoutingRuleHelper.addRule("domestic-dns", this, "inboundTag", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(domesticDnsRule)
                            
                            val dnsModuleRule = JsonObject().apply {
                                RoutingRuleHelper.addRule("dns-module", this, "inboundTag", "outboundTag", "proxy")
                                addProperty("type", "field")
                            }
                            add(dnsModuleRule)
                            
                            val blockUdp = JsonObject().apply {
                                addProperty("network", "udp")
                                addProperty("outboundTag", "block")
                                addProperty("port", "443")
                                addProperty("type", "field")
                            }
                            add(blockUdp)
                            
                            val privateIp = JsonObject().apply {
                                RoutingRuleHelper.addRule("geoip:private", this, "ip", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(privateIp)
                            
                            val privateDomain = JsonObject().apply {
                                RoutingRuleHelper.addRule("geosite:private", this, "domain", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(privateDomain)
                            
                            val globalRoute = JsonObject().apply {
                                addProperty("outboundTag", "proxy")
                                addProperty("port", "0-65535")
                                addProperty("type", "field")
                            }
                            add(globalRoute)
                        }
                        else -> {
                            val domesticDnsRule = JsonObject().apply {
                                RoutingRuleHelper.addRule("domestic-dns", this, "inboundTag", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(domesticDnsRule)
                            
                            // DNS模块在绕过大陆的模式下直连，其余走代理
                            val dnsModuleRule = JsonObject().apply {
                                val inboundTags = JsonArray().apply {
                                    add("dns-module")
                                }
                                add("inboundTag", inboundTags)
                                // For example, "bypass-mainland" sends dns-module queries direct,
                                // while "bypass-lan" or an unknown mode sends them to the proxy.
                                addProperty("outboundTag", when (routingMode) {
                                    "bypass-mainland", "bypass-lan-mainland", "bypass-lan-china" -> "direct"
                                    else -> "proxy"
                                })
                                addProperty("type", "field")
                            }
                            add(dnsModuleRule)
                            
                            // This rule comes ahead of the Chinese rules, so these two domains
                            // always take the proxy in rule modes.
                            val proxyDomains = JsonObject().apply {
                                val domains = JsonArray().apply {
                                    add("domain:googleapis.cn")
                                    add("domain:gstatic.com")
                                }
                                add("domain", domains)
                                addProperty("outboundTag", "proxy")
                                addProperty("type", "field")
                            }
                            add(proxyDomains)
                            
                            val blockUdp = JsonObject().apply {
                                addProperty("network", "udp")
                                addProperty("port", "443")
                                addProperty("outboundTag", "block")
                                addProperty("type", "field")
                            }
                            add(blockUdp)
                            
                            val privateIp = JsonObject().apply {
                                RoutingRuleHelper.addRule("geoip:private", this, "ip", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(privateIp)
                            
                            val privateDomain = JsonObject().apply {
                                RoutingRuleHelper.addRule("geosite:private", this, "domain", "outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(privateDomain)
                            
                            // Connections to the listed resolver addresses go direct. The list is
                            // identical to the rule-mode list in buildProfileConfig.
                            val ipRule = JsonObject().apply {
                                val ips = JsonArray().apply {
                                    add("223.5.5.5")
                                    add("223.6.6.6")
                                    add("2400:3200::1")           // 阿里公共DNS IPv6
                                    add("2400:3200:baba::1")      // 阿里公共DNS IPv6
                                    add("119.29.29.29")
                                    
                                    RoutingRuleHelper.addStrings(this, "1.12.12.12", "120.53.53.53", "2402:4e00::", "2402:4e00:1::")              // DNSPod
                                    RoutingRuleHelper.addStrings(this, "180.76.76.76", "2400:da00::6666", "114.114.114.114", "114.114.115.115") // 百度&114DNS
                                    RoutingRuleHelper.addStrings(this, "114.114.114.119", "114.114.115.119", "114.114.114.110", "114.114.115.110") // 114DNS系列
                                    RoutingRuleHelper.addStrings(this, "180.184.1.1", "180.184.2.2", "101.226.4.6", "218.30.118.6")
                                    RoutingRuleHelper.addStrings(this, "123.125.81.6", "140.207.198.6", "1.2.4.8", "210.2.4.8")
                                    RoutingRuleHelper.addStrings(this, "52.80.66.66", "117.50.22.22", "2400:7fc0:849e:200::4", "2404:c2c0:85d8:901::4")
                                    RoutingRuleHelper.addStrings(this, "117.50.10.10", "52.80.52.52", "2400:7fc0:849e:200::8", "2404:c2c0:85d8:901::8")
                                    add("117.50.60.30")
                                    add("52.80.60.30")
                                }
                                add("ip", ips)
                                addProperty("outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(ipRule)
                            
                            val directDomains = JsonObject().apply {
                                val domains = JsonArray().apply {
                                    add("domain:alidns.com")
                                    add("domain:doh.pub")
                                    add("domain:dot.pub")
                                    add("domain:360.cn")
                                    add("domain:onedns.net")
                                }
                                add("domain", domains)
                                addProperty("outboundTag", "direct")
                                addProperty("type", "field")
                            }
                            add(directDomains)
                            
                            // bypass-lan stops before the Chinese IP and domain rules, so Chinese
                            // destinations reach the proxy through the default outbound. The three
                            // mainland-bypass modes and any unknown mode get both rules.
                            if (routingMode != "bypass-lan") {
                                val geoipCn = JsonObject().apply {
                                    RoutingRuleHelper.addRule("geoip:cn", this, "ip", "outboundTag", "direct")
                                    addProperty("type", "field")
                                }
                                add(geoipCn)
                                
                                val geositeCn = JsonObject().apply {
                                    RoutingRuleHelper.addRule("geosite:cn", this, "domain", "outboundTag", "direct")
                                    addProperty("type", "field")
                                }
                                add(geositeCn)
                            }
                        }
                    }
                }
                add("rules", rules)
            }
            add("routing", routing)
        }
        
        // DNS配置
        if (routingMode == "global") {
            // The dns section gets the hostsMap built from resolvedIp in both branches, so the
            // server name is answered from hosts whenever resolvedIp differs.
            config.add("dns", buildDnsForGlobal(hostsMap))
        } else {
            config.add("dns", buildDnsForRules(routingMode, hostsMap))
        }

        return Gson().toJson(config)
    }

    /**
     * 构建广告拦截规则
     */
    fun adBlockRule(): JsonObject {
        // This rule sends every domain in the geosite:category-ads list to the block outbound.
        // buildVmessConfig adds it in the global, bypass-lan and mainland-bypass modes.
        return JsonObjectHelper.create("type", "field").apply {
            val domains = JsonArray().apply {
                add("geosite:category-ads")
            }
            add("domain", domains)
            addProperty("outboundTag", "block")
        }
    }

    /**
     * 构建中国域名规则
     */
    fun cnDomainRule(): JsonObject {
        // This rule sends the geosite:cn domain list to direct. buildVmessConfig uses it only in
        // the mainland-bypass modes.
        return JsonObjectHelper.create("type", "field").apply {
            val domains = JsonArray().apply {
                add("geosite:cn")
            }
            add("domain", domains)
            addProperty("outboundTag", "direct")
        }
    }

    /**
     * 构建中国IP规则
     */
    fun cnIpRule(): JsonObject {
        // This rule sends the geoip:cn IP ranges to direct. Under the AsIs domain strategy it
        // matches only connections whose destination is already an IP.
        return JsonObjectHelper.create("type", "field").apply {
            val ips = JsonArray().apply {
                add("geoip:cn")
            }
            add("ip", ips)
            addProperty("outboundTag", "direct")
        }
    }

    /**
     * 构建私有IP规则
     */
    fun privateIpRule(): JsonObject {
        // This rule sends private IP ranges to direct. In buildVmessConfig no geosite:private
        // domain rule accompanies it, unlike the Trojan builders.
        return JsonObjectHelper.create("type", "field").apply {
            val ips = JsonArray().apply {
                add("geoip:private")
            }
            add("ip", ips)
            addProperty("outboundTag", "direct")
        }
    }

    /**
     * 从路由模式拆分域名
     */
    fun splitDomainsByMode(routingMode: String): Pair<List<String>, List<String>> {
        // Returns a Pair whose first list holds the proxy domains and whose second holds the
        // direct domains. Only the three mainland-bypass names fill the lists. "global",
        // "bypass-lan" and any other string return two empty lists, and the DNS builders then emit
        // only a default server.
        val proxyDomains = mutableListOf<String>()
        val directDomains = mutableListOf<String>()

        when (routingMode) {
            "bypass-lan-mainland", "bypass-mainland", "bypass-lan-china" -> {
                directDomains.addAll(listOf(
                    "geosite:cn",
                    "domain:alidns.com",
                    "domain:doh.pub",
                    "domain:dot.pub",
                    "domain:360.cn",
                    "domain:onedns.net"
                ))
                proxyDomains.addAll(listOf(
                    "domain:googleapis.cn",
                    "domain:gstatic.com"
                ))
            }
        }

        return Pair(proxyDomains, directDomains)
    }

    /**
     * 检查字符串是否为IP地址
     */
    fun isIpAddress(host: String): Boolean {
        if (host.isEmpty()) return false
        
        try {
            // IPv4
            val ipv4Pattern = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
            if (ipv4Pattern.matcher(host).matches()) {
                return true
            }
            
            // IPv6
            if (host.contains(":")) {
                // Text containing a colon counts as IPv6 when it holds only hex digits and colons.
                // "::1" and "2001:db8::1" return true. A zone suffix such as "fe80::1%wlan0" or a
                // bracketed "[::1]" returns false.
                val ipv6Pattern = Pattern.compile("^[0-9a-fA-F:]+$")
                return ipv6Pattern.matcher(host).matches()
            }
            
            // Host names such as "example.com" reach this point and return false.
            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 解析域名到IP地址
     */
    fun resolveHostToIps(host: String): List<String>? {
        // Returns the host's addresses. It returns null for an IP literal, an empty lookup result
        // or any exception, so callers cannot tell a failed lookup from a host that is already an
        // address.
        return try {
            // 如果已经是IP地址，直接返回
            if (isIpAddress(host)) {
                return null // 不需要解析
            }
            
            // 检查缓存
            resolvedIpCache[host]?.takeIf { (_, timestamp) ->
                System.currentTimeMillis() - timestamp < 600000 // 10分钟缓存
            }?.first?.let { return it }
            
            // 执行DNS解析
            val ips = runBlocking {
                // A cache entry older than 600000 ms (ten minutes) is ignored but not removed, and
                // a fresh lookup overwrites it. runBlocking waits for the IO-dispatched lookup, so
                // the calling thread stays blocked until the lookup returns.
                withContext(Dispatchers.IO) {
                    NetUtil.lookupHost(host)
                }
            }
            
            // Only non-empty results are cached, so a host with no addresses is looked up again on
            // every call. resolvedIpCache is a ConcurrentHashMap: two threads resolving the same
            // host at once both do the lookup, and the later write is kept.
            if (ips.isNotEmpty()) {
                // 缓存结果
                resolvedIpCache[host] = Pair(ips, System.currentTimeMillis())
                
                // 检查是否包含IPv6 NAT64地址（结果未使用）
                ips.any { it.startsWith("64:ff9b::") }
                
                ips
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception from the cache check or the lookup gives null, and nothing is cached
            // for that host.
            null // 解析失败，不使用IP映射
        }
    }
}
