<svg width="{{width}}" height="{{height}}"><rect x="0" y="0" width="{{width}}" height="{{height}}" fill="none"/></svg>
