package V1

class d_2(@JvmField val A: m1.G_2)
