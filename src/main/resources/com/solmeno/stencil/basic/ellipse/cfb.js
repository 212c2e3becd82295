function(width, height) { return {x: 0, y: 0, width: width, height: height}; }
