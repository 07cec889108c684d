package P4

import webview.Registrar

class k_2(@JvmField val a: Registrar)

class T(@JvmField val a: k_2)
